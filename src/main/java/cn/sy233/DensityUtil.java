/*
 * Converts dp to pixels using the screen density, rounding to the nearest pixel: density 2.75 and
 * 10 dp give 27.5 + 0.5 = 28 px. The two int overloads delegate to dip2px.
 */
package cn.sy233;

import android.content.Context;

/**
 * dp 与像素换算, 屏幕尺寸.
 */
public class DensityUtil {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(Context context, int dp) {
        return dip2px(context, dp);
    }

    public static int dpToPx(Context context, int dp) {
        return dip2px(context, dp);
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
