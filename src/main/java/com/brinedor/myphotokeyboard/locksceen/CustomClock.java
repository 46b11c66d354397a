/*
 * Compound view that shows the current time, weekday and date and refreshes them while it ticks.
 * initViews inflates custom_clock into this layout and keeps its three text views. startTicking
 * posts tickRunnable, which updates the text and reposts itself every 10 seconds until stopTicking
 * removes it.
 */
package com.brinedor.myphotokeyboard.locksceen;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinedor.wallpaperkeyboard.R;

import java.util.Calendar;
import java.util.Locale;

public class CustomClock extends LinearLayout {

    private TextView timeText;
    private TextView dateText;
    private TextView dateNumText;
    private final Handler handler = new Handler();
    private final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            final Calendar calendar = Calendar.getInstance();
            final String dayText = calendar.getDisplayName(Calendar.DAY_OF_WEEK,
                    Calendar.LONG, Locale.getDefault());
            // 24-hour clock with zero padding: 9:05 in the evening shows as 21:05.
            timeText.setText(String.format("%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE)));
            dateText.setText(dayText + ", ");
            // Calendar months count from 0, hence the +1: March 7 shows as 03/07.
            dateNumText.setText(String.format("%02d/%02d", calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DAY_OF_MONTH)));
            // With a ten-second period, the minute shown lags the real minute by at most about 10
            // s.
            handler.postDelayed(this, 10 * 1000);
        }
    };

    public CustomClock(Context context) {
        super(context);
        initViews(context);
    }

    public CustomClock(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        final View root = LayoutInflater.from(context).inflate(
                R.layout.custom_clock, this);
        timeText = (TextView) root.findViewById(R.id.textview_time);
        dateText = (TextView) root.findViewById(R.id.textview_date);
        dateNumText = (TextView) root.findViewById(R.id.textview_date_num);
    }

    /**
     * Each call starts another repost chain. stopTicking removes every pending post of this
     * runnable, so one call to it ends all chains.
     */
    public void startTicking() {
        handler.post(tickRunnable);
    }

    public void stopTicking() {
        handler.removeCallbacks(tickRunnable);
    }
}
