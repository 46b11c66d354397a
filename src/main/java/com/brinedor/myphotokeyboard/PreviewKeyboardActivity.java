/*
 * Shows a keyboard preview with a native banner ad and closes itself once the keyboard has
 * appeared and gone again, or on a tap of the root view, an outside touch, the back key or a
 * KEYBOARD_HIDDEN broadcast. A global layout listener compares the root view's visible bottom edge
 * with the first one measured to follow the keyboard. The ad view lives in the static
 * SharedAdHolder.adLayout, shared with PreviewKeyboardAfterGetBgActivity, so each screen reuses it
 * and detaches it from its previous parent before adding it.
 */
package com.brinedor.myphotokeyboard;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.brinedor.adloadhelper.ads.IAdViewCallBackListener;
import com.brinedor.adloadhelper.ads.NativeAdViewLayout;
import com.brinedor.adloadhelper.ads.NativeAdViewManager;
import com.brinedor.adloadhelper.ads.base.BaseAd;
import com.brinedor.myphotokeyboard.ads.BannerAdViewCommon;
import com.brinedor.myphotokeyboard.utils.SharedAdHolder;
import com.brinedor.wallpaperkeyboard.R;

public class PreviewKeyboardActivity extends Activity {
    public static final String TAG = PreviewKeyboardActivity.class.getSimpleName();
    private View rootView;
    /**
     * Integer.MIN_VALUE marks that no layout pass has been measured yet; the first pass replaces
     * it with the root's visible bottom.
     */
    private int initialBottom = Integer.MIN_VALUE;
    /**
     * Becomes true once the visible bottom has risen above initialBottom and never resets, so
     * finishing waits for a rise followed by a return.
     */
    private boolean keyboardHidden = false;
    private RelativeLayout adContainer;
    private CloseReceiver closeReceiver;

    /**
     * Stays 0 when the intent or the toggle_action extra is missing.
     */
    private int toggleAction =0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.foto_preview_keyboard_layout);
        Intent intent =  getIntent();
        if(intent !=null)
            toggleAction = intent.getIntExtra("toggle_action",0);

        adContainer = (RelativeLayout) findViewById(R.id.foto_preview_keyboard_ad);
        closeReceiver = new CloseReceiver();

        rootView = findViewById(R.id.foto_preview_keyboard_rootview);
        // Example: the first pass measures bottom 1920 and stores it; the keyboard opens and
        // bottom drops to 1100, setting keyboardHidden; when it closes and bottom is 1920 again,
        // the activity finishes. A pass at 1920 before any drop changes nothing.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Log.i(TAG, "onGlobalLayout");
                Rect r = new Rect();
                rootView.getGlobalVisibleRect(r);
                // 键盘弹出后，根布局底部位置会上移，所以根据底部的位置判断键盘的隐藏与展示
                if (initialBottom == Integer.MIN_VALUE) {
                    initialBottom = r.bottom;
                } else if(r.bottom < initialBottom) {
                    keyboardHidden = true;
                } else if(r.bottom == initialBottom && keyboardHidden) {
                    finish();
                }
            }
        });

        loadAd();
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    /**
     * Three paths: reuse the shared layout and reload its ad; wrap an ad the manager already holds
     * and show it at once; or create a layout whose callback shows it on load and hides the
     * container on failure. Both creating paths store the layout in SharedAdHolder, so later calls
     * take the first path.
     */
    private void loadAd() {
        if (SharedAdHolder.adLayout != null) {
            SharedAdHolder.adLayout.reloadAd();
            showAd();
            return;
        }
        NativeAdViewManager manager = NativeAdViewManager.getInstance();
        String facebook = "YOUR_FACEBOOK_PLACEMENT_ID";
        if (manager.hasLoadedAd(facebook)) {
            SharedAdHolder.adLayout =
                    new NativeAdViewLayout(getApplicationContext(), new BannerAdViewCommon(getApplicationContext())
                    , facebook, true);
            showAd();
        } else {
            SharedAdHolder.adLayout =
                    new NativeAdViewLayout(getApplicationContext(), new BannerAdViewCommon(getApplicationContext())
                    , facebook, new IAdViewCallBackListener() {
                @Override
                public void onAdLoaded(BaseAd ad) {
                    showAd();
                }

                @Override
                public void onAdClicked(BaseAd ad) {
                }

                @Override
                public void onAdLoadFailed(BaseAd ad) {
                    adContainer.setVisibility(View.GONE);
                }
            }
            );
        }
    }

    private void showAd() {
        // A view can have only one parent. Detaching it from its previous container, which may
        // belong to another screen, keeps addView from throwing.
        ViewGroup viewGroup = (ViewGroup) SharedAdHolder.adLayout.getParent();
        if (viewGroup != null) {
            viewGroup.removeAllViews();
        }
        adContainer.removeAllViews();
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        adContainer.addView(SharedAdHolder.adLayout, layoutParams);
        adContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Android sends ACTION_OUTSIDE only to a window set to watch outside touches; every other
        // event gets the default handling.
        if(event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            finish();
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The shared layout outlives this activity, so its callback, which reaches this activity's
        // showAd and adContainer, is cleared, and the ad is taken out of the container so the next
        // screen can attach it.
        if (SharedAdHolder.adLayout != null) {
            SharedAdHolder.adLayout.setIAdViewCallBackListener(null);
        }
        if (adContainer != null) {
            adContainer.removeAllViews();
        }
        closeReceiver = null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.brinedor.wallpaperkeyboard.KEYBOARD_HIDDEN");
        // Paired with the unregister in onStop, so the receiver acts only while the screen is
        // started and each registration has one matching removal.
        registerReceiver(closeReceiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(closeReceiver);
    }

    @Override
    public void onBackPressed() {
        try {
            Log.i(TAG, "onBackPressed");
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        // Each close path here calls finish, so each one closes without a transition animation.
        super.finish();
        overridePendingTransition(0, 0);
    }

    private class CloseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null) {
                Log.i(TAG, "ClosePreviewKeyboardReciver");
                // Only KEYBOARD_HIDDEN closes the screen, even though any intent reaching this
                // receiver is logged.
                if(TextUtils.equals(intent.getAction(), "com.brinedor.wallpaperkeyboard.KEYBOARD_HIDDEN")) {
                    finish();
                }
            }
        }
    }
}
