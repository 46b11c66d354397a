/*
 * Receives the outcome of a dictionary download, with the dictionary's name, as success or
 * failure.
 */
package com.brinedor.myphotokeyboard.network;

public interface DownloadCallback {
    public void onSuccess(String dictName);

    public void onFailure(String dictName);
}
