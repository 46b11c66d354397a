package com.brinedor.myphotokeyboard.ui.gif;

import android.content.Context;

import com.facebook.imagepipeline.core.ImagePipelineConfig;

/**
 * Fresco's image pipeline settings for the app: downsampled decoding, so that large photos and
 * the GIF panel's animations fit the keyboard's memory.
 */
public class GifPipelineConfigFactory {

    public static ImagePipelineConfig createConfig(Context context) {
        return ImagePipelineConfig.newBuilder(context)
                .setDownsampleEnabled(true)
                .build();
    }
}
