package com.brinedor.myphotokeyboard.network;

/**
 * ThemeAdLoader passes info.getName() of the dictionary as the argument.
 */
public interface DownloadCallback {
    public void onSuccess(String themeName);

    public void onFailure(String themeName);
}
