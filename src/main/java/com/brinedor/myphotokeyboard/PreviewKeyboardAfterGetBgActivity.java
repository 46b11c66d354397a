/*
 * Shows a keyboard preview with a native banner ad and a ring progress view, and closes once the
 * keyboard has appeared and gone again, on a root tap, an outside touch, the back key or a
 * KEYBOARD_HIDDEN broadcast. The ring is shown at progress 80 until the root's visible bottom
 * first rises, which the layout listener reads as the keyboard appearing. The ad view is the
 * static SharedAdHolder.adLayout that PreviewKeyboardActivity also uses, so it moves between the
 * two screens and is detached from its old parent each time it is shown.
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
import com.brinedor.myphotokeyboard.skin.view.RingView;
import com.brinedor.myphotokeyboard.utils.SharedAdHolder;
import com.brinedor.wallpaperkeyboard.R;

public class PreviewKeyboardAfterGetBgActivity extends Activity {
    public static final String TAG = PreviewKeyboardAfterGetBgActivity.class.getSimpleName();
    private View rootView;
    /**
     * Integer.MIN_VALUE means the root has not been measured; the first layout pass stores its
     * visible bottom here.
     */
    private int initialBottom = Integer.MIN_VALUE;
    /**
     * Set once the visible bottom rises above initialBottom and never cleared, so a later return
     * to initialBottom closes the screen.
     */
    private boolean keyboardHidden = false;
    private RelativeLayout adContainer;
    private CloseReceiver closeReceiver;

    /**
     * Defaults to 0 when there is no intent or no toggle_action extra.
     */
    private int toggleAction =0;
    private RingView ringView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_get_bg_keyboard_layout);


        Intent intent =  getIntent();
        if(intent !=null)
            toggleAction = intent.getIntExtra("toggle_action",0);

        ringView = (RingView) findViewById(R.id.ring_view);
        ringView.setVisibility(View.VISIBLE);
        // The ring starts visible at 80 and only the layout listener below hides it.
        ringView.setProgress(80);

        adContainer = (RelativeLayout)findViewById(R.id.foto_preview_keyboard_ad);
        closeReceiver = new CloseReceiver();
        rootView = findViewById(R.id.foto_preview_keyboard_rootview);
        // Example: the first pass stores bottom 2340; the keyboard opens and bottom becomes 1500,
        // hiding the ring and setting keyboardHidden; the keyboard closes, bottom returns to 2340
        // and the activity finishes. Passes at 2340 before any rise do nothing.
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
                    // The ring is never shown again after this, since the screen finishes when the
                    // bottom returns.
                    ringView.setVisibility(View.GONE);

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
     * Reuses and reloads the shared layout when one exists; otherwise builds one and stores it in
     * SharedAdHolder, showing it at once if the manager already has an ad, or from the load
     * callback, with the container hidden if loading fails.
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
        // belong to the other preview screen, keeps addView from throwing.
        ViewGroup viewGroup = (ViewGroup) SharedAdHolder.adLayout.getParent();
        if (viewGroup != null) {
            viewGroup.removeAllViews();
        }
        // The container is emptied and then holds only the ad, sized to fill it.
        adContainer.removeAllViews();
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        adContainer.addView(SharedAdHolder.adLayout, layoutParams);
        adContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_OUTSIDE reaches this window only when it is set to watch outside touches; other
        // events fall through to the default handling.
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
        // Clearing the callback stops the shared layout, which lives past this activity, from
        // calling showAd or touching this activity's container; emptying the container frees the
        // ad for the next screen.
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
        // Registered on start and removed in onStop, so KEYBOARD_HIDDEN closes the screen only
        // while it is started.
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
        // All close paths go through finish, so none of them plays a transition animation.
        super.finish();
        overridePendingTransition(0, 0);
    }

    private class CloseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null) {
                Log.i(TAG, "ClosePreviewKeyboardReciver");
                // Finishes only for KEYBOARD_HIDDEN; other actions are logged and ignored.
                if(TextUtils.equals(intent.getAction(), "com.brinedor.wallpaperkeyboard.KEYBOARD_HIDDEN")) {
                    finish();
                }
            }
        }
    }
}
