/*
 * Keeps a single full-screen popup for the whole process, replacing any visible one on each show.
 * show() inflates the panel, lets the close icon dismiss it at once, and places the popup at the
 * parent view's top-left screen position. Taps on the panel body are ignored for the first 3000
 * ms; a Timer then clears bodyTapsIgnored, after which a body tap dismisses.
 * Constants.isLuckyPopupShowing is set true before showing and reset by the dismiss listener, so
 * every dismissal path clears it.
 */
package com.brinedor.myphotokeyboard.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.brinedor.myphotokeyboard.utils.Constants;
import com.brinedor.wallpaperkeyboard.R;

import java.util.Timer;
import java.util.TimerTask;

public class LuckyPopupManager {
    private static final LuckyPopupManager INSTANCE = new LuckyPopupManager();
    PopupWindow popupWindow = null;
    /**
     * Shared by all popups and reset to true on each show; the content-view check in the timer
     * keeps an older popup's timer from clearing it for a newer one.
     */
    private boolean bodyTapsIgnored = true;

    private LuckyPopupManager() {

    }

    public static LuckyPopupManager getInstance() {
        return INSTANCE;
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void show(View parentView, Context context) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        final View popupView = layoutInflater.inflate(R.layout.foto_panel_lucky_view, null);
        ImageView imageView = (ImageView) popupView.findViewById(R.id.ad_close_index);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        bodyTapsIgnored = true;
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // A non-null background drawable is what lets outside-touch and back-key dismissal take
        // effect on older Android versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        final Timer timer = new Timer();
        // Runs on a timer thread after 3000 ms and makes the body tappable to dismiss, unless a
        // later show() has replaced this popup.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (popupWindow != null && popupWindow.getContentView() == popupView) {
                    bodyTapsIgnored = false;
                }
                // Cancelling ends the Timer's background thread once its single task has run.
                timer.cancel();
            }
        }, 3000);

        popupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bodyTapsIgnored == false) {
                    timer.cancel();
                    if (popupWindow != null && popupWindow.isShowing()) {
                        try {
                            popupWindow.dismiss();

                        } catch (Exception e) {
                        }

                    }
                }
            }
        });

        Constants.isLuckyPopupShowing = true;

        int[] location = new int[2];
        parentView.getLocationOnScreen(location);

        // NO_GRAVITY makes x and y absolute screen coordinates, so the popup's top-left matches
        // the parent's.
        popupWindow.showAtLocation(parentView, Gravity.NO_GRAVITY, location[0], location[1]);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Constants.isLuckyPopupShowing = false;
            }
        });
    }
}
