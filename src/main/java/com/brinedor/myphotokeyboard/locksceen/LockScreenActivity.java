/*
 * Opens a full-screen window that can show over the keyguard, wires the close button and a local
 * close receiver, and then starts loading an ad. The receiver is registered in onCreate and
 * unregistered in onDestroy, so the pair spans the activity's whole lifetime. The clock ticks
 * between onResume and onPause only.
 */
package com.brinedor.myphotokeyboard.locksceen;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.brinedor.adloadhelper.ads.IAdViewCallBackListener;
import com.brinedor.adloadhelper.ads.NativeAdViewLayout;
import com.brinedor.adloadhelper.ads.base.BaseAd;
import com.brinedor.myphotokeyboard.ads.BannerAdViewCommon;
import com.brinedor.wallpaperkeyboard.R;

/**
 * Full-screen clock shown over the keyguard while charging, with an ad slot below it. The clock
 * ticks only while the screen is in front. It closes from its close button, or when
 * LockScreenReceiver broadcasts ACTION_CLOSE on power disconnected.
 */
public class LockScreenActivity extends Activity {
    /**
     * The action is sent and received through LocalBroadcastManager, so only senders within this
     * process can reach closeReceiver.
     */
    public static final String ACTION_CLOSE = "com.brinedor.wallpaperkeyboard.CLOSE_LOCK_SCREEN";

    private CustomClock clock;
    private ViewGroup adContainer;
    private NativeAdViewLayout adLayout;

    /**
     * Every intent delivered here finishes the activity; the filter registered in onCreate lets
     * through only ACTION_CLOSE.
     */
    private final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.foto_lock_screen_layout);

        // onResume and onPause use clock, and both run after onCreate, so it is set before the
        // first tick.
        clock = (CustomClock) findViewById(R.id.lock_screen_clock);
        adContainer = (ViewGroup) findViewById(R.id.lock_screen_ad_container);
        findViewById(R.id.lock_screen_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        LocalBroadcastManager.getInstance(this).registerReceiver(closeReceiver,
                new IntentFilter(ACTION_CLOSE));
        loadAd();
    }

    /**
     * The ad view is added to the slot once an ad loads; on failure the slot is hidden.
     */
    private void loadAd() {
        // The ad classes receive the application context, not this activity.
        adLayout = new NativeAdViewLayout(getApplicationContext(),
                new BannerAdViewCommon(getApplicationContext()), "YOUR_FACEBOOK_PLACEMENT_ID",
                new IAdViewCallBackListener() {
                    @Override
                    public void onAdLoaded(BaseAd ad) {
                        // Clearing the slot first keeps at most one ad view in it, even if
                        // onAdLoaded fires more than once.
                        adContainer.removeAllViews();
                        adContainer.addView(adLayout);
                    }

                    @Override
                    public void onAdClicked(BaseAd ad) {
                    }

                    @Override
                    public void onAdLoadFailed(BaseAd ad) {
                        // GONE also removes the slot's space from the layout, so a failed ad
                        // leaves no empty gap.
                        adContainer.setVisibility(View.GONE);
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Ticking resumes every time the screen returns to the front and stops in onPause, so the
        // clock does no work while hidden.
        clock.startTicking();
    }

    @Override
    protected void onPause() {
        super.onPause();
        clock.stopTicking();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This undoes the registration from onCreate, so close broadcasts no longer reach the
        // finished activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver);
    }
}
