package com.zm.zcmll.vivo.utils;

import android.content.Context;

import java.lang.reflect.Method;

public class PhoneCheckUtils {
    /** The vendor's feature flag for a notch (刘海). */
    private static final int NOTCH_IN_SCREEN = 0x00000020;

    /**
     * 是否刘海屏：asks the vendor's android.util.FtFeature by reflection; false on devices
     * without it.
     */
    public static boolean hasNotchInScreen(Context context) {
        try {
            Class<?> ftFeature = context.getClassLoader().loadClass("android.util.FtFeature");
            Method isFeatureSupport = ftFeature.getMethod("isFeatureSupport", int.class);
            // For a static method the receiver is ignored. A null or non-Boolean result throws and
            // is caught here, so the answer is false.
            return (Boolean) isFeatureSupport.invoke(ftFeature, NOTCH_IN_SCREEN);
        } catch (Exception e) {
            return false;
        }
    }
}
