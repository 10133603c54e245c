/*
 * Static helpers with no shared state, grouped by task. Theme lookups all go through
 * resolveAttribute, and resolveBoolean, resolveData and resolveDataOrThrow differ only in what a
 * missing or mistyped attribute gives. The colour and drawable readers try a resource id through
 * AppCompatResources before the array's own value, and the tint and elevation helpers act only on
 * MaterialShapeDrawable backgrounds. The calendar helpers build every result in UTC through
 * getUtcCalendarOf, the byte readers build up from getInt to getDouble, and the animation helpers
 * assemble animators that the caller then starts.
 */
package b.c.a.a;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.TintTypedArray;
import androidx.core.graphics.ColorUtils;
import androidx.core.view.ViewCompat;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewParent;

import com.google.android.material.circularreveal.CircularRevealWidget;
import com.google.android.material.shape.CornerTreatment;
import com.google.android.material.shape.CutCornerTreatment;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.RoundedCornerTreatment;

import jxl.common.AssertionFailed;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Final, with only static methods; nothing here keeps state between calls.
 */
public final class LibraryHelpers {

    /**
     * Maps 3, 5, 9, 14, 15 and 16 to SRC_OVER, SRC_IN, SRC_ATOP, MULTIPLY, SCREEN and ADD. Any
     * other value returns defaultMode.
     */
    public static PorterDuff.Mode parseTintMode(int value, PorterDuff.Mode defaultMode) {
        if (value == 3) {
            return PorterDuff.Mode.SRC_OVER;
        }
        if (value == 5) {
            return PorterDuff.Mode.SRC_IN;
        }
        if (value == 9) {
            return PorterDuff.Mode.SRC_ATOP;
        }
        if (value == 14) {
            return PorterDuff.Mode.MULTIPLY;
        }
        if (value == 15) {
            return PorterDuff.Mode.SCREEN;
        }
        // The test is reversed so that 16 is the last case: 16 gives ADD, while 17 or 0 falls to
        // defaultMode, which may itself be null.
        if (value != 16) {
            return defaultMode;
        }
        return PorterDuff.Mode.ADD;
    }

    /**
     * Density comes from context's current display metrics, so the same dp can give different
     * pixels on different displays.
     */
    public static float dpToPx(Context context, int dp) {
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so dp becomes pixels. For example, 8 dp at
        // density 2.0 gives 16.0.
        return TypedValue.applyDimension(1, (float) dp, context.getResources().getDisplayMetrics());
    }

    /**
     * References are resolved to the final value. Returns null when the theme does not define
     * attr.
     */
    public static TypedValue resolveAttribute(Context context, int attr) {
        // A new TypedValue per call, so no returned value is shared between callers.
        TypedValue typedValue = new TypedValue();
        // The boolean result alone decides between the filled value and null; on false the filled
        // object is discarded.
        if (context.getTheme().resolveAttribute(attr, typedValue, true)) {
            return typedValue;
        }
        return null;
    }

    public static boolean resolveBoolean(Context context, int attr, boolean defaultValue) {
        TypedValue resolved = resolveAttribute(context, attr);
        // Type 18 is TypedValue.TYPE_INT_BOOLEAN. A missing attribute or any other type falls back
        // to defaultValue.
        if (resolved == null || resolved.type != 18) {
            return defaultValue;
        }
        // Any nonzero data counts as true, so 1 and -1 both give true.
        return resolved.data != 0;
    }

    /**
     * Returns the raw data word whatever the attribute's type.
     */
    public static int resolveData(Context context, int attr, int defaultValue) {
        // For a colour attribute data is the ARGB int, which the tests compare against; for a
        // dimension it is the packed complex word, not pixels.
        TypedValue resolved = resolveAttribute(context, attr);
        if (resolved != null) {
            return resolved.data;
        }
        return defaultValue;
    }

    /**
     * The view's class name serves only to label the exception thrown when attr is missing.
     */
    public static int resolveDataOrThrow(View view, int attr) {
        // For an anonymous view class getCanonicalName gives null, so the message would read null.
        return resolveDataOrThrow(view.getContext(), attr, view.getClass().getCanonicalName());
    }

    /**
     * Unlike resolveData, there is no default. A missing attribute throws IllegalArgumentException naming
     * owner and the attribute's resource name.
     */
    public static int resolveDataOrThrow(Context context, int attr, String owner) {
        TypedValue resolved = resolveAttribute(context, attr);
        if (resolved != null) {
            return resolved.data;
        }
        // getResourceName throws its own NotFoundException if attr is not a known resource id,
        // before this message is built.
        throw new IllegalArgumentException(String.format("%1$s requires a value for the %2$s attribute to be set in your app theme. You can either set the attribute in your theme or update your theme to inherit from Theme.MaterialComponents (or a descendant).", new Object[]{owner, context.getResources().getResourceName(attr)}));
    }

    /**
     * Throws AssertionFailed when condition is false. The second verify does the same with a
     * message.
     */
    public static void verify(boolean condition) {
        if (!condition) {
            throw new AssertionFailed();
        }
    }

    public static void verify(boolean condition, String message) {
        if (!condition) {
            // The message is handed to AssertionFailed, where the tests read it back through
            // getMessage.
            throw new AssertionFailed(message);
        }
    }

    /**
     * A nonzero resource id is looked up first. If no id is set, or the lookup gives null, the
     * array's own colour list is used.
     */
    public static ColorStateList getColorStateList(Context context, TypedArray typedArray, int index) {
        int resourceId;
        // The assignment runs only when hasValue is true; id 0 means no resource, so an inline
        // colour value goes straight to the array.
        if (typedArray.hasValue(index) && (resourceId = typedArray.getResourceId(index, 0)) != 0) {
            ColorStateList colors = AppCompatResources.getColorStateList(context, resourceId);
            if (colors != null) {
                return colors;
            }
        }
        // Null when the index holds no value, so callers must handle a missing colour.
        return typedArray.getColorStateList(index);
    }

    /**
     * Same order as the TypedArray getColorStateList, reading from the attributes and falling back
     * to their own colour list.
     */
    public static ColorStateList getColorStateList(Context context, TintTypedArray attributes, int index) {
        int resourceId;
        if (attributes.hasValue(index) && (resourceId = attributes.getResourceId(index, 0)) != 0) {
            ColorStateList colors = AppCompatResources.getColorStateList(context, resourceId);
            if (colors != null) {
                return colors;
            }
        }
        // As with TypedArray, null when the index holds no value.
        return attributes.getColorStateList(index);
    }

    /**
     * Same order as getColorStateList, but for drawables.
     */
    public static Drawable getDrawable(Context context, TypedArray typedArray, int index) {
        int resourceId;
        if (typedArray.hasValue(index) && (resourceId = typedArray.getResourceId(index, 0)) != 0) {
            Drawable drawable = AppCompatResources.getDrawable(context, resourceId);
            if (drawable != null) {
                return drawable;
            }
        }
        // Null when the index holds no value.
        return typedArray.getDrawable(index);
    }

    public static PorterDuffColorFilter createTintFilter(Drawable drawable, ColorStateList tint, PorterDuff.Mode tintMode) {
        // Without both a tint and a mode there is no filter. The colour is chosen for the
        // drawable's current state, or 0 when no state matches.
        if (tint == null || tintMode == null) {
            return null;
        }
        // The colour is fixed when the filter is built, so a later state change needs a new
        // filter.
        return new PorterDuffColorFilter(tint.getColorForState(drawable.getState(), 0), tintMode);
    }

    public static void setElevation(View view, float value) {
        Drawable background = view.getBackground();
        // Other background types are left unchanged. setElevation updates the drawable only
        // when the value actually changes.
        if (background instanceof MaterialShapeDrawable) {
            MaterialShapeDrawable shapeDrawable = (MaterialShapeDrawable) background;
            shapeDrawable.setElevation(value);
        }
    }

    // Sums the values of all parent views and stores the total in the drawable's state.
    public static void setParentAbsoluteElevation(View view, MaterialShapeDrawable shapeDrawable) {
        // Nothing is done unless the drawable's elevation overlay exists and is enabled.
        if (shapeDrawable.isElevationOverlayEnabled()) {
            // Starts at 0, so a view with no View ancestors gets 0.
            float sum = 0.0f;
            // Climbs the ancestors until the first parent that is not a View.
            for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
                // The view's own elevation is not counted, since the loop starts at its parent.
                // Example: parents at 2 and 4 give 6.
                sum += ViewCompat.getElevation((View) parent);
            }
            // The drawable updates only when the sum changes.
            if (shapeDrawable.getParentAbsoluteElevation() != sum) {
                shapeDrawable.setParentAbsoluteElevation(sum);
            }
        }
    }

    /**
     * Worked example from the tests: alpha 255 times 0.5 is 127.5, rounding to 128; black at 128
     * over opaque white gives 255 × 255 × 127 / (255 × 255) = 127 per channel and alpha 255, so
     * 0xFF7F7F7F.
     */
    public static int layer(int background, int overlay, float alphaFactor) {
        // The overlay alpha is scaled and rounded first. For example, alpha 200 with alphaFactor
        // 0.5 becomes 100.
        return ColorUtils.compositeColors(ColorUtils.setAlphaComponent(overlay, Math.round(((float) Color.alpha(overlay)) * alphaFactor)), background);
    }

    /**
     * Returns a UTC calendar with every field cleared.
     */
    public static Calendar getUtcCalendar() {
        return getUtcCalendarOf(null);
    }

    /**
     * Always in UTC. Null gives a cleared calendar; otherwise the same instant is copied into a
     * new object, so the argument is never changed.
     */
    public static Calendar getUtcCalendarOf(Calendar calendar) {
        // A new Calendar every call, so callers may change the result without affecting others.
        Calendar instance = Calendar.getInstance(getUtcTimeZone());
        if (calendar == null) {
            // After clear every field is unset, and reading one gives the epoch at midnight UTC.
            instance.clear();
        } else {
            instance.setTimeInMillis(calendar.getTimeInMillis());
        }
        return instance;
    }

    /**
     * Returns today's date as seen in UTC, at midnight. This can differ from the local date.
     */
    public static Calendar getTodayCalendar() {
        // Calendar.getInstance uses the default zone, but only its instant is passed on, so that
        // zone affects nothing further.
        return getDayCopy(Calendar.getInstance());
    }

    public static Calendar getDayCopy(Calendar calendar) {
        // The instant is re-read in UTC first. Example: 01:00 in a zone two hours ahead of UTC is
        // 23:00 UTC, so the previous day is kept.
        Calendar source = getUtcCalendarOf(calendar);
        // Starts cleared, so after the set below hour, minute, second and millisecond stay 0.
        Calendar result = getUtcCalendar();
        // Fields 1, 2 and 5 are Calendar.YEAR, MONTH and DAY_OF_MONTH, so the time of day is
        // dropped.
        result.set(source.get(1), source.get(2), source.get(5));
        return result;
    }

    public static TimeZone getUtcTimeZone() {
        // Every calendar here uses this zone, so all field reads agree on UTC.
        return TimeZone.getTimeZone("UTC");
    }

    /**
     * Euclidean distance. hypot avoids overflow in the intermediate squares.
     */
    public static float distance(float x1, float y1, float x2, float y2) {
        // Example: from (0, 0) to (3, 4) gives 5.
        return (float) Math.hypot((double) (x2 - x1), (double) (y2 - y1));
    }

    /**
     * Little-endian: low 0x34 and high 0x12 give 0x1234. Masking with 255 stops sign extension,
     * and results above 0x7FFF wrap negative.
     */
    public static short getShort(byte low, byte high) {
        return (short) ((low & 255) | ((high & 255) << 8));
    }

    /**
     * Same as getShort but returned as a non-negative int up to 65535.
     */
    public static int getInt(byte low, byte high) {
        // Example: 0xFF and 0xFF give 65535 here, while getShort gives -1 for the same bytes.
        return (low & 255) | ((high & 255) << 8);
    }

    /**
     * Four bytes in little-endian order, with the first byte lowest.
     */
    public static int getInt(byte first, byte second, byte third, byte fourth) {
        // Example: bytes 0x78, 0x56, 0x34, 0x12 give 0x12345678. The shift puts the fourth byte's
        // top bit into the sign, so a fourth byte of 0x80 or more gives a negative int.
        return getInt(first, second) | (getInt(third, fourth) << 16);
    }

    /**
     * Reads eight little-endian bytes, offset through offset+7. The sign bit is cleared, the rest
     * decoded and the sign applied by negation. low is widened unsigned by adding 2^32 when
     * negative.
     */
    public static double getDouble(byte[] bytes, int offset) {
        // bytes must hold indexes offset to offset+7, else ArrayIndexOutOfBoundsException is
        // thrown.
        int low = getInt(bytes[offset], bytes[offset + 1], bytes[offset + 2], bytes[offset + 3]);
        int high = getInt(bytes[offset + 4], bytes[offset + 5], bytes[offset + 6], bytes[offset + 7]);
        // Bit 31 of high is bit 63 of the double, its sign bit.
        boolean negative = (Integer.MIN_VALUE & high) != 0;
        // Multiplying by 2^32 moves the masked high word into bits 32 to 62; adding the widened
        // low word fills bits 0 to 31.
        double longBitsToDouble = Double.longBitsToDouble((((long) (high & Integer.MAX_VALUE)) * 4294967296L) + (low >= 0 ? (long) low : ((long) low) + 4294967296L));
        // Negating a zero gives -0.0, matching the bit pattern with only the sign set.
        return negative ? -longBitsToDouble : longBitsToDouble;
    }

    /**
     * If bit 1 is set, the upper 30 bits are a signed integer; otherwise they become the top 30
     * bits of a double. If bit 0 is set, the value is divided by 100. Example: (12345 << 2) | 3
     * gives 123.45.
     */
    public static double getPackedDouble(int packed) {
        if ((packed & 2) != 0) {
            // The shift keeps the sign, so (-5 << 2) | 2 gives -5, and (-5 << 2) | 3 gives -0.05.
            double value = (double) (packed >> 2);
            if ((packed & 1) != 0) {
                value /= 100.0d;
            }
            return value;
        }
        // The mask -4 clears both flag bits, and the shift by 32 puts the remaining 30 bits and
        // sign on top, leaving the low 32 bits zero. Example: 0x3FF00000 gives 1.0.
        double longBitsToDouble = Double.longBitsToDouble((((long) packed) & -4) << 32);
        if ((packed & 1) != 0) {
            return longBitsToDouble / 100.0d;
        }
        return longBitsToDouble;
    }

    /**
     * Puts a 0-to-0 animator first that lasts the longest delay plus duration, so the set runs at
     * least that long. Example: 100+300 and 0+500 give 500. The list itself is modified.
     */
    public static void playTogether(AnimatorSet animatorSet, List<Animator> list) {
        int size = list.size();
        long totalDuration = 0;
        // An empty list gives 0, so the padding animator then lasts 0.
        for (int index = 0; index < size; index++) {
            Animator animator = list.get(index);
            totalDuration = Math.max(totalDuration, animator.getStartDelay() + animator.getDuration());
        }
        // Animating 0 to 0 changes no visible value; the animator only occupies time in the set.
        Animator padding = ValueAnimator.ofInt(new int[]{0, 0});
        padding.setDuration(totalDuration);
        // Adding needs a modifiable list; an unmodifiable one throws UnsupportedOperationException
        // here.
        list.add(0, padding);
        // All animators, padding included, start together, so each start delay counts from the
        // same moment.
        animatorSet.playTogether(list);
    }

    /**
     * Linear interpolation, not clamped: fraction 0 gives start, 1 gives end, and 2 gives 2*end -
     * start.
     */
    public static float lerp(float start, float end, float fraction) {
        // Example: start 10, end 20 and fraction 0.25 give 12.5.
        return ((1.0f - fraction) * start) + (end * fraction);
    }

    /**
     * Only 1 yields a cut corner. 0 and every other value yield a rounded corner.
     */
    public static CornerTreatment createCornerTreatment(int type) {
        if (type == 0) {
            return new RoundedCornerTreatment();
        }
        if (type != 1) {
            return new RoundedCornerTreatment();
        }
        return new CutCornerTreatment();
    }

    /**
     * From API 21 a circular reveal from revealInfo's radius to endRadius runs alongside, and a null
     * reveal info throws. Earlier versions get only the property animator.
     */
    public static Animator createCircularReveal(CircularRevealWidget widget, float centerX, float centerY, float endRadius) {
        // With one value the animator takes its start from the widget's current reveal info and
        // ends at a circle of endRadius around the given centre.
        ObjectAnimator animator = ObjectAnimator.ofObject(widget, CircularRevealWidget.CircularRevealProperty.CIRCULAR_REVEAL, CircularRevealWidget.CircularRevealEvaluator.CIRCULAR_REVEAL,
                new CircularRevealWidget.RevealInfo[]{new CircularRevealWidget.RevealInfo(centerX, centerY, endRadius)});
        if (Build.VERSION.SDK_INT >= 21) {
            CircularRevealWidget.RevealInfo revealInfo = widget.getRevealInfo();
            if (revealInfo != null) {
                // The centre coordinates are truncated to whole pixels.
                Animator circularReveal = ViewAnimationUtils.createCircularReveal((View) widget, (int) centerX, (int) centerY, revealInfo.radius, endRadius);
                AnimatorSet animatorSet = new AnimatorSet();
                // Both start at once, and the set ends when the longer of the two ends.
                animatorSet.playTogether(new Animator[]{animator, circularReveal});
                return animatorSet;
            }
            throw new IllegalStateException("Caller must set a non-null RevealInfo before calling this.");
        }
        return animator;
    }
}
