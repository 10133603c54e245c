/*
 * Small static string helpers: concatenation, a linear mapping, and appending diagnostic text
 * about a RecyclerView or an XML parser position to a caller's StringBuilder.
 */
package app.util;

import androidx.recyclerview.widget.RecyclerView;

import org.xmlpull.v1.XmlPullParser;

public class TextHelper {

    public static float lerp(float v, float start1, float stop1, float start2) {
        // Subtracts start1, multiplies by stop1 and adds start2, so v=3, start1=1, stop1=2,
        // start2=10 gives 14.
        return (v - start1) * stop1 + start2;
    }

    public static String appendExceptionLabel(RecyclerView recyclerView, StringBuilder stringBuilder) {
        // The passed builder is changed in place, and its whole text is returned, not only the
        // part added here.
        stringBuilder.append(" " + recyclerView.toString() + ", adapter:" + recyclerView.getAdapter()
                + ", layout:" + recyclerView.getLayoutManager() + ", context:" + recyclerView.getContext());
        return stringBuilder.toString();
    }

    public static String concat(String s, String s2) {
        return s + s2;
    }

    public static String concat3(String s, String s2, String s3) {
        return s + s2 + s3;
    }

    public static String appendPositionDescription(XmlPullParser xmlPullParser, StringBuilder stringBuilder, String str) {
        stringBuilder.append(xmlPullParser.getPositionDescription());
        stringBuilder.append(str);
        return stringBuilder.toString();
    }

    public static StringBuilder newBuilder(String s){
        return new StringBuilder().append(s);
    }


}
