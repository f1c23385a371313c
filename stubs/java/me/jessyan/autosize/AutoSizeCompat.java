// Stand-in for AndroidAutoSize's AutoSizeCompat: a small working replacement with only the members this app calls.
package me.jessyan.autosize;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class AutoSizeCompat {
    private AutoSizeCompat() {
    }

    /** Converts against the design width from the manifest ("design_width_in_dp"). */
    public static void autoConvertDensityOfGlobal(Resources resources) {
        autoConvertDensity(resources, AutoSizeConfig.getInstance().getDesignWidthInDp(), true);
    }

    /**
     * Sets the density so that the design size in dp spans the whole screen: density = screen width
     * (or height) in px / design size in dp. For example 1080 px over 375 dp gives 2.88.
     */
    public static void autoConvertDensity(Resources resources, float sizeInDp, boolean isBaseOnWidth) {
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float density = (isBaseOnWidth ? metrics.widthPixels : metrics.heightPixels) / sizeInDp;
        AutoSizeConfig.UnitsManager units = AutoSizeConfig.getInstance().getUnitsManager();
        if (units.isSupportDP()) {
            metrics.density = density;
            metrics.densityDpi = (int) (density * DisplayMetrics.DENSITY_DEFAULT);
        }
        if (units.isSupportSP()) {
            metrics.scaledDensity = density * resources.getConfiguration().fontScale;
        }
    }
}
