package com.brinedor.myphotokeyboard.dictionary;

/**
 * A dictionary that can be downloaded: its address, its name (the file is saved as
 * "main_<name>.dict") and the MD5 the download must match.
 */
public class DictInfo {

    private final String url;
    private final String name;
    private final String md5;

    public DictInfo(String url, String name, String md5) {
        this.url = url;
        this.name = name;
        this.md5 = md5;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public String getMd5() {
        return md5;
    }
}
