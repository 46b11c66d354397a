/*
 * Checks whether an app is installed by asking PackageManager for its package info and treating
 * NameNotFoundException as absent.
 */
package com.brinedor.myphotokeyboard.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtils {

    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager mPackageManager = context.getPackageManager();

        try {
            // The returned info is discarded; only whether the lookup succeeds matters.
            mPackageManager.getPackageInfo(packageName,PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            // Only this exception means not installed; any other exception from the lookup
            // propagates to the caller.
            return false;
        }

        return true;
    }

}
