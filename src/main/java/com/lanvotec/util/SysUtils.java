/*
 * Scales by the display density and adds 0.5 before truncating to round to nearest; for example,
 * 11 dp at density 1.5 gives 16.5 + 0.5, which is 17 px.
 */
package com.lanvotec.util;

import android.content.Context;

/** Converts between pixels and density-independent pixels. */
public class SysUtils {
    public static int px2dip(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
