package com.brinedor.myphotokeyboard.skin.downloader;

import android.content.Context;

import cz.msebera.android.httpclient.Header;

import com.brinedor.myphotokeyboard.network.HttpUtils;
import com.brinedor.myphotokeyboard.theme.ThemeUtils;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;

/**
 * Downloads a template skin's background image into the file that ThemeUtils.loadBackupDrawable
 * reads: template_skin_bg_drawable_ + skin name + position + the image's file name without
 * extension, in the files directory.
 */
public class SkinDownloader {

    private static final SkinDownloader instance = new SkinDownloader();

    public interface DownloadCallback {
        void onSuccess();

        void onFailure();
    }

    public static SkinDownloader getInstance() {
        return instance;
    }

    /**
     * Called from a worker thread, so HttpUtils fetches synchronously and the callback runs on
     * that thread. A failed transfer removes the partial file.
     */
    public void download(Context context, String url, String skinName, int position, final DownloadCallback callback) {
        String fileName = url.substring(url.lastIndexOf("/") + 1).split("\\.")[0];
        File file = new File(ThemeUtils.getFilesDirPath(), "template_skin_bg_drawable_" + skinName + position + fileName);
        HttpUtils.send(url, null, new FileAsyncHttpResponseHandler(file) {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                if (file != null && file.exists()) {
                    file.delete();
                }
                callback.onFailure();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                callback.onSuccess();
            }
        });
    }
}
