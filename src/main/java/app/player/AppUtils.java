/*
 * Static helpers with no shared state: creating one directory level, checking that a named entry
 * under a folder is a regular file, asking the connectivity service whether a network is active,
 * and painting a button with a bitmap read from the app's assets.
 */
package app.player;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Button;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * App-level utilities: directory creation, file existence, network check,
 * button background from asset.
 */
public class AppUtils {

    public static void createDirectory(String path){
        File direct = new File(path);
        // mkdir creates only the last part of the path, so the parent directory must already exist
        // for creation to succeed.
        if (!direct.exists()) {
            if (direct.mkdir()) { //directory is created;
                Log.d("Tag", "Directory already created!");
            }
        } else {
            Log.d("Tag", "Directory already created!");
        }
    }

    public static Boolean isFileExisting(File file, String filename) {
        File file2= new File(file,filename);
        // isFile returns false for directories and for missing entries.
        return file2.isFile();
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // A null active network means none is present, and a network that is still connecting
        // counts as connected.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    public static void setButtonBackgroundFromAsset(Context context, Button button, String assetPath) {
        try {
            AssetManager assetManager = context.getResources().getAssets();
            InputStream stream = assetManager.open(assetPath);
            // The button's background is replaced with the decoded bitmap, and any IOException
            // while opening or closing the asset is only printed.
            Bitmap bitmap = BitmapFactory.decodeStream(stream);
            stream.close();
            Drawable drawable = new BitmapDrawable(bitmap);
            button.setBackgroundDrawable(drawable);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
