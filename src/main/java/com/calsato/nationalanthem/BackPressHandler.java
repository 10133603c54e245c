/*
 * Calls finish on the given activity and does nothing else.
 */
package com.calsato.nationalanthem;

import android.app.Activity;

/**
 * Back closes the screen it is pressed on.
 */
public class BackPressHandler {

    public static void handle(Activity activity) {
        activity.finish();
    }
}
