package com.brinedor.myphotokeyboard.ui.rate;

import com.brinedor.wallpaperkeyboard.R;

/**
 * The other rating prompt: the same choices, asked as a question.
 */
public class RateImeSecondActivity extends RateImeFirstActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.rate_ime_second;
    }
}
