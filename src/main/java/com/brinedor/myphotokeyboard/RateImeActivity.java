/*
 * Shows a rating prompt: the close icon dismisses it, and the rate button opens the app's store
 * page, records that the user has rated and closes the screen. A Flurry session covers the time
 * between onStart and onStop.
 */
package com.brinedor.myphotokeyboard;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.flurry.android.FlurryAgent;
import com.brinedor.myphotokeyboard.theme.ThemeUtils;
import com.brinedor.myphotokeyboard.utils.PreferenceHelper;
import com.brinedor.wallpaperkeyboard.R;

public class RateImeActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rate_dialog);
        View view = findViewById(R.id.root_rate_dialog);
        view.findViewById(R.id.rate_close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RateImeActivity.this.finish();
            }
        });
        findViewById(R.id.btn_rate_app).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If openWebUrl throws ActivityNotFoundException, the exception is printed, the
                // rated flag stays unset and the prompt stays open.
                try {
                    ThemeUtils.openWebUrl(RateImeActivity.this, "https://play.google.com/store/apps/details?id=com.example.keyboard");
                    PreferenceHelper.setHasRated(true);
                    RateImeActivity.this.finish();
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        ((SimpleDraweeView) findViewById(R.id.sdv_rate)).setImageURI(Uri.parse("res://" + getPackageName() + "/2131166079"));
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this);
    }

    @Override
    protected void onStop() {
        // The session ends before super.onStop, the reverse of onStart, where it begins after
        // super.onStart.
        FlurryAgent.onEndSession(this);
        super.onStop();
    }
}
