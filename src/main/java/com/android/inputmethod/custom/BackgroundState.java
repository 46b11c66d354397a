package com.android.inputmethod.custom;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;

/**
 * The photo chosen on the custom theme screen, kept for the whole process so that it outlives the
 * screen and the crop it starts.
 */
public class BackgroundState {

    /** The cropped photo; null when none is chosen or after a new pick starts. */
    public static Bitmap bgBitmap;

    /** Set once a crop has delivered a photo. */
    public static boolean hasValidBg;

    /** The file the camera writes its photo to, and the source of its crop. */
    public static Uri mImageFileUri = Uri.fromFile(new File(
            "/mnt/sdcard/com.brinedor.wallpaperkeyboard/files/share/custom/custom.jpg"));

    /** The screen width in pixels; negative until first measured. */
    public static int screenWidth = -1;
}
