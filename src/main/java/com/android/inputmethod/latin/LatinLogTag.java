package com.android.inputmethod.latin;

/**
 * The log tag shared by the keyboard's classes.
 */
public class LatinLogTag {

    public static final String TAG = "LatinIME";
}
