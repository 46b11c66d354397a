package com.brinedor.myphotokeyboard;

import android.app.Activity;
import android.os.Bundle;

import com.brinedor.wallpaperkeyboard.R;

/**
 * A few words about the app, opened from the main screen's drawer.
 */
public class AboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.foto_about_activity);
    }
}
