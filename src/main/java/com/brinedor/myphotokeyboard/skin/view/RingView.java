/*
 * Draws a grey full-circle track and a blue arc whose sweep is the progress as a share of a full
 * turn. Both use the same stroke width, scaled by density, and are fitted to the largest centred
 * square in the view. setProgress stores the value and asks for a redraw.
 */
package com.brinedor.myphotokeyboard.skin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring whose arc shows a progress from 0 to 100, drawn over a light grey full circle.
 */
public class RingView extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringBounds = new RectF();
    private int progress = 0;

    public RingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This is 4 dp in pixels; for example, a density of 2.0 gives an 8 px stroke.
        float strokeWidth = 4 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setColor(Color.parseColor("#FFBDBDBD"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setColor(Color.parseColor("#FF2E9BDB"));
    }

    /** progress: 0 to 100. */
    public void setProgress(int progress) {
        // The value is kept as given; onDraw turns it into degrees as 360f * progress / 100, so 33
        // gives 118.8 degrees.
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting by half the stroke keeps the stroke inside the view. For a 200x100 view with
        // an 8 px stroke, size is 100, left is 54 and top is 4, giving bounds from 54,4 to 146,96.
        float inset = trackPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2 + inset;
        float top = (getHeight() - size) / 2 + inset;
        ringBounds.set(left, top, left + size - 2 * inset, top + size - 2 * inset);
        canvas.drawOval(ringBounds, trackPaint);
        // The arc starts at the top and runs clockwise.
        canvas.drawArc(ringBounds, -90, 360f * progress / 100, false, progressPaint);
    }
}
