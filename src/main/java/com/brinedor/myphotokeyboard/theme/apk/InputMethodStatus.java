/*
 * Reports this keyboard's standing in the system input method settings as a code built from
 * whether it is enabled and whether it is the default.
 */
package com.brinedor.myphotokeyboard.theme.apk;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.android.inputmethod.latin.utils.InputMethodUtils;
import com.brinedor.myphotokeyboard.FotoApplication;

public class InputMethodStatus {
    public static int getInputMethodStatus() {
        int inputMethodStatus = 0; //键盘未开通
        InputMethodManager imm = (InputMethodManager) FotoApplication.getInstance().getSystemService
          (Context.INPUT_METHOD_SERVICE);

        boolean isEnabled = InputMethodUtils.isImeEnabled(FotoApplication.getInstance(), imm);
        boolean isDefault = InputMethodUtils.isImeDefault(FotoApplication.getInstance(), imm);
        // The codes are 0 for neither, 1 for enabled but not default, 3 for enabled and default,
        // and 4 for default but not enabled; 2 is never returned.
        if (isEnabled) {
            if (!isDefault) inputMethodStatus = 1; //键盘是开通状态，但是没有设置默认
            else inputMethodStatus = 3;

        } else if (isDefault) inputMethodStatus = 4; //键盘是默认输入法但未开通


        return inputMethodStatus;
    }
}
