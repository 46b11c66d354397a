/*
 * Draws a row of equal-width tabs, one per pager page, inside a horizontal scroll view, and paints
 * an indicator line under the current tab. setViewPager builds the tabs from the adapter and
 * registers pageListener on the pager. That listener records the page position and drag offset
 * that onDraw uses to slide the line, and updates which tab is selected. It then forwards every
 * event to the listener set by setOnPageChangeListener. A tap on a tab turns the pager to that
 * page.
 */
package com.brinedor.myphotokeyboard.ui.emoji;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one per page of a ViewPager, with a coloured line under the current one. A tap
 * on a tab turns the pager to its page. An adapter that is an IconTabProvider gets icon tabs,
 * any other adapter gets its page titles.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * Gives the icon of a page: an Integer drawable resource id or a Drawable.
     */
    public interface IconTabProvider {
        Object getPageIcon(int position);
    }

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;
    private ViewPager pager;
    /**
     * Optional; it receives each pager event after the strip has updated itself.
     */
    private ViewPager.OnPageChangeListener delegatePageListener;
    private int currentPosition;
    /**
     * The fraction, from 0 toward 1, by which the pager is dragged past currentPosition toward the
     * next page.
     */
    private float currentPositionOffset;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            currentPositionOffset = positionOffset;
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            currentPosition = position;
            currentPositionOffset = 0f;
            updateSelectedTab();
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }
    };

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Fill viewport stretches the tab row to the strip's width, so the weight-1 tabs share it.
        // setWillNotDraw(false) is needed because a ViewGroup otherwise skips onDraw, and the line
        // would never appear.
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Three density-independent pixels: on a density-2 screen this is 6 px.
        indicatorHeight = (int) (3 * getResources().getDisplayMetrics().density);
        // The default colour, used until setIndicatorColor replaces it.
        indicatorPaint.setColor(0xFF33B5E5);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(pageListener);
        currentPosition = pager.getCurrentItem();
        // Tabs from an earlier call are dropped, so each call rebuilds the row. The pager's
        // adapter must already be set, because its count and its titles or icons are read below.
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab;
            if (adapter instanceof IconTabProvider) {
                ImageView icon = new ImageView(getContext());
                icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                Object pageIcon = ((IconTabProvider) adapter).getPageIcon(i);
                if (pageIcon instanceof Drawable) {
                    icon.setImageDrawable((Drawable) pageIcon);
                } else {
                    // Anything that is not a Drawable is taken as an Integer resource id; null or
                    // any other type makes this cast or its unboxing throw.
                    icon.setImageResource((Integer) pageIcon);
                }
                tab = icon;
            } else {
                TextView text = new TextView(getContext());
                text.setText(adapter.getPageTitle(i));
                text.setGravity(Gravity.CENTER);
                tab = text;
            }
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PagerSlidingTabStrip.this.pager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 gives each tab an equal share: four tabs on a 400 px strip are
            // 100 px each.
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        // Marks the pager's current page as selected before any page event arrives.
        updateSelectedTab();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        delegatePageListener = listener;
    }

    public void setIndicatorColor(int color) {
        indicatorPaint.setColor(color);
        invalidate();
    }

    private void updateSelectedTab() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            // The selected state lets each tab's own state-based background or colours show the
            // current page.
            tabsContainer.getChildAt(i).setSelected(i == currentPosition);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tabsContainer.getChildCount() == 0) {
            return;
        }
        // The line slides from the current tab towards the next one as the page is dragged.
        View tab = tabsContainer.getChildAt(currentPosition);
        float left = tab.getLeft();
        float right = tab.getRight();
        // Example: at position 1 with offset 0.25, a tab spanning 100..200 and a next tab spanning
        // 200..300 give a line from 125 to 225. On the last tab there is no next one, so the line
        // stays where it is.
        if (currentPositionOffset > 0f && currentPosition < tabsContainer.getChildCount() - 1) {
            View next = tabsContainer.getChildAt(currentPosition + 1);
            left += (next.getLeft() - left) * currentPositionOffset;
            right += (next.getRight() - right) * currentPositionOffset;
        }
        int height = getHeight();
        canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
    }
}
