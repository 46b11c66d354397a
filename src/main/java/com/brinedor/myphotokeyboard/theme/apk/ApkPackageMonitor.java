/*
 * Tracks installed theme packages in memory from package add and remove events, and drops the
 * theme in use when its package is removed. The list lives only in the single instance, which
 * getInstance creates on its first call.
 */
package com.brinedor.myphotokeyboard.theme.apk;

import android.content.Intent;
import android.text.TextUtils;

import com.brinedor.myphotokeyboard.utils.PreferenceHelper;

import java.util.ArrayList;

public class ApkPackageMonitor {

    private static ApkPackageMonitor instance = null;
    private ArrayList<String> installedPackages = new ArrayList<>();

    public static ApkPackageMonitor getInstance() {
        if (instance == null) {
            instance = new ApkPackageMonitor();
        }
        return instance;
    }

    public void onPackageEvent(String action, String packageName) {
        //加入到已经安装的皮肤包列表
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            // Only packages whose names start with "com.brinedor.keyboard" are recorded, and each
            // one only once.
            if (packageName != null && packageName.startsWith("com.brinedor.keyboard")
              && !installedPackages.contains(packageName)) {
                installedPackages.add(packageName);
            }
        }
        //从已经安装的皮肤包列表删除
        if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            // When the removed package is the stored current theme, the theme is dropped by
            // setting a null resource util, and the layout preference goes back to "0".
            installedPackages.remove(packageName);
            if (packageName != null && packageName.startsWith("com.brinedor.keyboard")
              && packageName.equals(PreferenceHelper.getCurrentThemePackageName())) {
                ApkThemeManager.getInstance().setResourceUtil(null);
                PreferenceHelper.setKeyboardLayout("0");
            }
        }
    }

    /**
     * Unlike onPackageEvent, this accepts any non-empty name without the com.brinedor.keyboard
     * prefix check.
     */
    public void addPackage(String packageName) {
        if (!TextUtils.isEmpty(packageName) && !installedPackages.contains(packageName)) {
            installedPackages.add(packageName);
        }
    }
}
