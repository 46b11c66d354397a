package com.brinedor.myphotokeyboard.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.brinedor.myphotokeyboard.FotoApplication;
import com.brinedor.myphotokeyboard.theme.bean.CustomThemeItem;
import com.brinedor.myphotokeyboard.ui.ThemeDetailActivity;

/**
 * The floating window permission, and the way to a theme APK that is not installed yet.
 */
public class PipPermissionChecker {

    /**
     * Whether the app may draw over other apps; below Android 6 the install grants it.
     */
    public static boolean isGranted() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(FotoApplication.getInstance());
    }

    /**
     * Opens ThemeDetailActivity for a theme APK that is not installed: its preview picture and a
     * download button leading to the theme's address.
     */
    public static void requestPermission(Context context, CustomThemeItem item) {
        Bundle bundle = new Bundle();
        bundle.putString("theme_big_image_url", item.getPreviewPhotoPath());
        bundle.putString("theme_download_url", item.getDownloadUrl());
        Intent intent = new Intent(context, ThemeDetailActivity.class);
        intent.putExtra("bundle_data_name", bundle);
        context.startActivity(intent);
    }

    public static void handleThemeNotInstalled(Context context, CustomThemeItem item) {
        requestPermission(context, item);
    }
}
