// Stand-in for the pattern-lock view library, which no registry here serves: only what
// PatternLockSet and PatternLockUse call, written from those callers.
package com.andrognito.patternlockview.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;

public class ResourceUtils {

    /** The colour of a colour resource. */
    public static int a(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    /** A dimension resource in pixels. */
    public static float b(Context context, int dimenRes) {
        return context.getResources().getDimension(dimenRes);
    }
}
