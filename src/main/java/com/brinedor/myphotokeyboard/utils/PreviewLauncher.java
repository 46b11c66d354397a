/*
 * Opens PreviewKeyboardActivity from the given context with a plain explicit intent.
 */
package com.brinedor.myphotokeyboard.utils;

import android.content.Context;
import android.content.Intent;

import com.brinedor.myphotokeyboard.PreviewKeyboardActivity;

public class PreviewLauncher {
    public static void startPreviewActivity(Context context){
        Intent intent = new Intent(context, PreviewKeyboardActivity.class);
        // No FLAG_ACTIVITY_NEW_TASK is added, so the context should be an Activity.
        context.startActivity(intent);
    }
}
