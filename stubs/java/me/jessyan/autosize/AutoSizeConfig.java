// Stand-in for AndroidAutoSize's AutoSizeConfig: a small working replacement with only the members this app calls.
package me.jessyan.autosize;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class AutoSizeConfig {
    private static final AutoSizeConfig INSTANCE = new AutoSizeConfig();
    private final UnitsManager mUnitsManager = new UnitsManager();
    private int mDesignWidthInDp;

    public static AutoSizeConfig getInstance() {
        return INSTANCE;
    }

    public UnitsManager getUnitsManager() {
        return mUnitsManager;
    }

    /** Accepted and ignored: this stand-in adapts no activity or fragment by itself. */
    public AutoSizeConfig setCustomFragment(boolean customFragment) {
        return this;
    }

    /** The application's design width, read once from its manifest meta-data "design_width_in_dp". */
    int getDesignWidthInDp() {
        if (mDesignWidthInDp == 0) {
            try {
                Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
                Bundle metaData = app.getPackageManager()
                        .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
                mDesignWidthInDp = Integer.parseInt(String.valueOf(metaData.get("design_width_in_dp")));
            } catch (Exception e) {
                throw new IllegalStateException("you must set design_width_in_dp in your AndroidManifest file", e);
            }
        }
        return mDesignWidthInDp;
    }

    /** Which units follow the converted density: dp (density, densityDpi) and sp (scaledDensity). */
    public static class UnitsManager {
        private boolean mSupportDP = true;
        private boolean mSupportSP = true;

        public UnitsManager setSupportDP(boolean supportDP) {
            mSupportDP = supportDP;
            return this;
        }

        public UnitsManager setSupportSP(boolean supportSP) {
            mSupportSP = supportSP;
            return this;
        }

        boolean isSupportDP() {
            return mSupportDP;
        }

        boolean isSupportSP() {
            return mSupportSP;
        }
    }
}
