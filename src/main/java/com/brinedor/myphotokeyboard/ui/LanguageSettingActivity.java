package com.brinedor.myphotokeyboard.ui;

import android.app.Activity;
import android.os.Bundle;

import com.android.inputmethod.latin.settings.MultiLingualSettingsFragment;

/**
 * The keyboard's languages, opened from the main screen's drawer and the keyboard's settings
 * panel.
 */
public class LanguageSettingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new MultiLingualSettingsFragment())
                    .commit();
        }
    }
}
