/*
 * A RelativeLayout whose background color follows its enabled state, with a fixed light gray when
 * disabled. It also notes when a view animation starts and ends, and keeps asking for redraws from
 * onDraw until that animation finishes.
 */
package com.brinedor.myphotokeyboard.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class CustomView extends RelativeLayout{

    /**
     * Package-private with no setter here, so it stays 0, which is fully transparent, until code
     * in this package assigns it.
     */
    int enabledColor;
    final int disabledColor;
    public boolean clickable = false;
    boolean animating = false;

    public CustomView(Context context,AttributeSet attrs){
        super(context,attrs);
        disabledColor = Color.parseColor("#E2E2E2");
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabled){
            setBackgroundColor(enabledColor);
        }else{
            setBackgroundColor(disabledColor);
        }
        invalidate();
    }

    @Override
    protected void onAnimationStart() {
        super.onAnimationStart();
        animating = true;
    }

    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();
        animating = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // keep redrawing while an animation runs
        if (animating)
            invalidate();
    }
}
