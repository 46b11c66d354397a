/*
 * Downloads files and checks each against an expected hash before use. downloadDictionary saves a
 * dictionary as main_<name>.dict, renames it when the hash matches and reports through
 * DownloadCallback. downloadResource saves resource.zip and tells a SkinActionListener to apply
 * the skin or reset key alpha. retryCount belongs to the instance, so one instance should run only
 * one dictionary download at a time.
 */
package com.brinedor.myphotokeyboard.network;

import cz.msebera.android.httpclient.Header;

import com.brinedor.myphotokeyboard.FotoApplication;
import com.brinedor.myphotokeyboard.dictionary.DictInfo;
import com.brinedor.myphotokeyboard.skin.SkinActionListener;
import com.brinedor.myphotokeyboard.utils.EventLogger;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;

public class ThemeAdLoader {
    /**
     * Counts the attempts of the current download; it starts again from 0 once a download ends.
     */
    private int retryCount = 0;

    public void downloadDictionary(final DictInfo info, final DownloadCallback callback) {
        // Example: the first call makes it 1, two hash mismatches call back in and make it 3, and
        // a third mismatch makes it 4, which fails.
        retryCount++;
        // After the third attempt it reports failure.
        if (retryCount > 3) {
            retryCount = 0;
            callback.onFailure(info.getName());
            return;
        }
        HttpUtils.send(info.getUrl(), null, new FileAsyncHttpResponseHandler(new File(EventLogger.getDictDir(), "main_" + info.getName() + ".dict")) {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                // A network failure fails at once with no retry; it deletes any partial file and
                // resets the count.
                if (file != null && file.exists()) {
                    file.delete();
                }
                retryCount = 0;
                callback.onFailure(info.getName());
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                String md5 = EventLogger.computeFileHash(file.getAbsolutePath());
                if (file != null && md5 != null && md5.equalsIgnoreCase(info.getMd5())) {
                    String name = file.getName();
                    // The name is cut at its first dot, so main_en.dict becomes main_en. A
                    // dictionary name that contains a dot loses everything from that dot on.
                    EventLogger.renameDictionary(file.getParent(), name, name.substring(0, name.indexOf(".")));
                    retryCount = 0;
                    callback.onSuccess(info.getName());
                } else {
                    // A hash mismatch removes the file and retries, and the retry counts toward
                    // the three attempts.
                    file.delete();
                    downloadDictionary(info, callback);
                }
            }
        });
    }

    public void downloadResource(final String url, final String md5,
                                 final SkinActionListener listener, final int time) {
        HttpUtils.send(url, null,
                new FileAsyncHttpResponseHandler(new File(
                        FotoApplication.getInstance().getFilesDir(), "resource.zip")) {
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, File file) {
                        // Any network failure only resets key alpha.
                        listener.onResetKeyAlpha();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, File file) {
                        String persistMd5 = EventLogger.computeFileHash(file.getAbsolutePath());
                        // With time 0, timeNow is 1 and a hash mismatch resets key alpha.
                        // downloadResource calls itself again only when time is below 0.
                        int timeNow = time + 1;
                        if (file != null && persistMd5 != null && persistMd5.equalsIgnoreCase(md5)) {
                            listener.onApplySkin();
                        } else {
                            if (timeNow >= 1) {
                                listener.onResetKeyAlpha();
                            } else {
                                downloadResource(url, md5, listener, timeNow);
                            }
                        }
                    }
                });
    }
}
