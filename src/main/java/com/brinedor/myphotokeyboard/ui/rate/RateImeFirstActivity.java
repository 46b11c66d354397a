package com.brinedor.myphotokeyboard.ui.rate;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.brinedor.myphotokeyboard.theme.ThemeUtils;
import com.brinedor.myphotokeyboard.utils.PreferenceHelper;
import com.brinedor.wallpaperkeyboard.R;

/**
 * One of the two rating prompts that MainActivity and SettingsActivity choose between: rating
 * opens the store page and records "pre_has_rate", after which MainActivity asks no more; later
 * only closes it.
 */
public class RateImeFirstActivity extends Activity implements View.OnClickListener {

    protected int getLayoutId() {
        return R.layout.rate_ime_first;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        findViewById(R.id.rate_ime_rate).setOnClickListener(this);
        findViewById(R.id.rate_ime_later).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rate_ime_rate) {
            ThemeUtils.openWebUrl(this, "https://play.google.com/store/apps/details?id=com.example.keyboard");
            PreferenceHelper.setHasRated(true);
        }
        finish();
    }
}
