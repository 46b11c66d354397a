/*
 * Opens the system keyboard picker and lays a hint banner along the bottom of the screen, then
 * finishes once the picker has closed. Window focus drives the flow: the first gain of focus opens
 * the picker and sets pickerShown, the picker takes focus away, and the next gain of focus removes
 * the banner and finishes. The banner is its own window added through the WindowManager.
 * RemoveTipsTask takes it down after seven seconds, or removeTips does so earlier on resume, stop
 * or finish; removeTips clears tipsView so repeat calls do nothing.
 */
package com.brinedor.myphotokeyboard;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinedor.wallpaperkeyboard.R;

public class ChooseKeyboardActivity extends Activity {

    private View tipsView;
    /**
     * Set before the picker opens so the next gain of focus is read as the picker having closed.
     */
    private boolean pickerShown = false;

    /**
     * Any message sent here shows the banner again; the delayed RemoveTipsTask posted below runs
     * as a callback and does not pass through handleMessage.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            showTips();
        }
    };

    private void removeTips() {
        if (tipsView != null) {
            try {
                // Errors are swallowed because the view may no longer be attached, or may never
                // have been, as when addView failed.
                getWindowManager().removeView(tipsView);
            } catch (Throwable e) {
            }
            // Cleared whatever the outcome, so later calls are no-ops.
            tipsView = null;
        }
    }

    /**
     * Runnable posted with a delay to take the banner down through the activity it holds.
     */
    private final class RemoveTipsTask implements Runnable {

        final ChooseKeyboardActivity activity;

        private RemoveTipsTask(ChooseKeyboardActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.removeTips();
        }

    }

    private RemoveTipsTask removeTipsTask = new RemoveTipsTask(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_keyboard_activity);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            if (pickerShown) {
                removeTips();
                finish();
                return;
            }
            // show selector after this activity is focused
            showInputPicker();
        }
    }

    private void showInputPicker() {
        pickerShown = true;
        InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        manager.showInputMethodPicker();
        showTips();
    }

    private void showTips() {
        WindowManager.LayoutParams contentLayoutParams = new WindowManager.LayoutParams();
        // TYPE_TOAST makes the banner a separate window rather than part of this activity's
        // layout, and FLAG_NOT_FOCUSABLE keeps it from taking key focus away from the windows
        // whose focus changes drive this activity.
        contentLayoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        contentLayoutParams.format = PixelFormat.RGBA_8888;
        contentLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        contentLayoutParams.x = 0;
        contentLayoutParams.y = 0;
        contentLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        contentLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Full width, content height, pinned to the bottom edge.
        contentLayoutParams.gravity = Gravity.BOTTOM;
        WindowManager wm = getWindowManager();
        tipsView = LayoutInflater.from(this).inflate(R.layout.setup_settings_tips, null);

        tipsView.findViewById(R.id.switch_container);

        tipsView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Returning false leaves touches unconsumed.
                return false;
            }
        });

        TextView switchText = (TextView) tipsView.findViewById(R.id.switch_text);
        switchText.setText(getString(R.string.foto_subtype_keyboard));

        ImageView tipsImg = (ImageView) tipsView.findViewById(R.id.step2_tips_input_container);
        // The image's drawable must be an AnimationDrawable or this cast throws; start() begins
        // its frame animation.
        AnimationDrawable tipsDrawable = (AnimationDrawable) tipsImg.getDrawable();
        tipsDrawable.start();
        try {
            wm.addView(tipsView, contentLayoutParams);
            // The banner is removed 7000 ms after a successful add; if addView throws, no removal
            // is scheduled.
            handler.postDelayed(removeTipsTask, 7000);
        } catch (Throwable e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Removes any banner left over when the activity comes back to the foreground.
        removeTips();
    }

    @Override
    protected void onStop() {
        // Takes the banner down whenever the activity stops being visible.
        removeTips();
        super.onStop();
    }
}
