/*
 * Displays one theme's large preview image and lets the user fetch the theme. Both URLs come from
 * a Bundle stored under the extra "bundle_data_name", read before the views are built. Tapping the
 * download row opens the store page for the package named at the end of the download URL, then
 * logs a DOWNLOAD_APK_THEME event to Flurry and, when Fabric is running, to Answers. Tapping the
 * background or pressing Back slides the layout off the bottom and finishes the activity once the
 * slide ends.
 */
package com.brinedor.myphotokeyboard.ui;

import android.animation.Animator;
import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.facebook.drawee.view.SimpleDraweeView;
import com.flurry.android.FlurryAgent;
import com.brinedor.myphotokeyboard.theme.ThemeUtils;
import com.brinedor.myphotokeyboard.utils.AppUtils;
import com.brinedor.wallpaperkeyboard.R;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;

public class ThemeDetailActivity extends Activity {

    private static final String TAG = ThemeDetailActivity.class.getSimpleName();
    private String bigImageUrl;
    private String downloadUrl ;
    private SimpleDraweeView themeImageView;
    private LinearLayout downloadView;
    private RelativeLayout rootLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntentData();
        initViews();
    }

    /**
     * Expects the extra bundle to be present; either URL inside it may be null, which initViews
     * and the click handler check.
     */
    private void readIntentData() {
        Bundle bundle = getIntent().getBundleExtra("bundle_data_name");
        bigImageUrl = bundle.getString("theme_big_image_url");
        downloadUrl = bundle.getString("theme_download_url");
    }

    private void initViews() {
        setContentView(R.layout.show_keyboard_theme);
        rootLayout = (RelativeLayout)findViewById(R.id.foto_show_relative_layout);
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    slideOutAndFinish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        themeImageView = (SimpleDraweeView)findViewById(R.id.foto_theme_detail_view) ;
        downloadView = (LinearLayout)findViewById(R.id.show_keyboard_theme_downloadview);

        // Without an image URL the image stays empty and the download row gets no click listener
        // at all.
        if (bigImageUrl != null) {
            themeImageView.setImageURI(Uri.parse(bigImageUrl));
            downloadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (downloadUrl != null) {
                        try {
                            // The package is the text after the last "=", e.g. a URL ending in
                            // "details?id=a.b.c" gives "a.b.c"; with no "=", lastIndexOf gives -1
                            // and the whole URL is used. If the store call throws, the full URL is
                            // opened through the web fallback instead.
                            String packageName = downloadUrl.substring(downloadUrl.lastIndexOf("=") + 1, downloadUrl.length());
                            ThemeUtils.openPlayStoreDetails(ThemeDetailActivity.this,packageName);
                        } catch (Exception e) {
                            ThemeUtils.openWebUrlWithFallback(ThemeDetailActivity.this,downloadUrl);
                        }
                        if(bigImageUrl!=null)
                        {
                            // Theme name is the file name without extension, e.g.
                            // ".../blue_42.jpg" gives "blue_42"; a file name with no "." is kept whole.
                            String themename = bigImageUrl.substring(bigImageUrl.lastIndexOf("/") + 1,
                                    bigImageUrl.lastIndexOf(".") > bigImageUrl.lastIndexOf("/") ? bigImageUrl.lastIndexOf(".") : bigImageUrl.length());
                            HashMap<String, String> logData = new HashMap<>();
                            logData.put("themeNameAndId", themename);
                            FlurryAgent.logEvent("DOWNLOAD_APK_THEME", logData);
                            // Flurry is logged unconditionally, Answers only when Fabric has been
                            // initialised.
                            if (Fabric.isInitialized()) {
                                CustomEvent downloadEvent = new CustomEvent("DOWNLOAD_APK_THEME");
                                downloadEvent.putCustomAttribute("themeNameAndId", themename);
                                Answers.getInstance().logCustom(downloadEvent);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Moves the root down by its own current height, so it ends fully below its starting place;
     * finishing in both onAnimationEnd and onAnimationCancel closes the activity even if the slide
     * is interrupted.
     */
    public void slideOutAndFinish() {
        rootLayout.animate()
                .translationY(rootLayout.getHeight())
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        finish();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        finish();
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                })
                .start();
    }

    @Override
    public void onBackPressed() {
        //覆写掉系统的返回键回调方法
        try {
            // super.onBackPressed is not called, so Back closes the activity only through the
            // slide animation's listener.
            slideOutAndFinish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtils.releaseResources(getApplicationContext());
    }
}
