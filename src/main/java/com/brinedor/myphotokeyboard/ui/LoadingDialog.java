/*
 * Shows a progress dialog whose content is a custom layout with a frame-by-frame animation and a
 * message, and which ignores touches outside it. The constructor only stores the message and
 * background resource ids; onCreate inflates the layout, looks up both views, then starts the
 * animation and sets the text. If any of that throws, including OutOfMemoryError, the dialog
 * dismisses itself instead of staying half-built.
 */
package com.brinedor.myphotokeyboard.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinedor.wallpaperkeyboard.R;

public class LoadingDialog extends ProgressDialog {

    private TextView loadingText;
    private ImageView loadingImage;
    private AnimationDrawable animation;
    /**
     * Must resolve to an AnimationDrawable, since startAnimation casts the image's background to
     * one; any other drawable throws ClassCastException, which onCreate handles by dismissing.
     */
    private int backgroundRes;
    private int message;
    private int loadingState = 0;
    private Context context;

    public LoadingDialog(Context context, int message, int backgroundRes) {
        super(context);
        this.context = context;
        this.message = message;
        this.backgroundRes = backgroundRes;
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            initViews();
            startAnimation();
        } catch (OutOfMemoryError e) {
            try {
                if (isShowing()) {
                    dismiss();
                }
            } catch (IllegalArgumentException err) {
                err.printStackTrace();
            }
        } catch (Exception e) {
            try {
                if (isShowing()) {
                    dismiss();
                }
            } catch (IllegalArgumentException err) {
                err.printStackTrace();
            }
        }
    }

    private void startAnimation() {
        loadingImage.setBackgroundResource(backgroundRes);
        animation = (AnimationDrawable) loadingImage.getBackground();
        // Posting defers start() until after onCreate has returned and the image view is attached.
        loadingImage.post(new Runnable() {
            @Override
            public void run() {
                animation.start();
            }
        });
        loadingText.setText(message);
    }

    private void initViews() {
        setContentView(R.layout.progress_dialog);
        loadingText = (TextView) findViewById(R.id.loadingTv);
        loadingImage = (ImageView) findViewById(R.id.loadingIv);
    }
}
