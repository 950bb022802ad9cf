/*
 * The last scroll values are kept in fields and reused by the delayed scrollStopped Runnable.
 * onScrollChanged cancels and reposts that Runnable on every move, so it runs only once the view
 * has been still for STOP_DELAY ms; onOverScrolled tracks the vertical clamp to spot the edges,
 * and onDetachedFromWindow drops any pending run.
 */
package com.zentabex.musicarelajante.extras;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.zentabex.musicarelajante.callbacks.ScrollViewListener;

/**
 * ScrollView that reports to a ScrollViewListener: onScrollChanged on every change, onScrollEnded
 * when the scroll hits the bottom, onScrollFinish when it hits the top or stays still for
 * STOP_DELAY ms (the end of a drag or a fling).
 */
public class ObservableScrollView extends ScrollView {

    private static final int STOP_DELAY = 100;

    private ScrollViewListener scrollViewListener = null;
    private boolean mClampedY = false;
    private int mX, mY, mOldX, mOldY;

    private final Runnable scrollStopped = new Runnable() {
        @Override
        public void run() {
            if (scrollViewListener != null) {
                scrollViewListener.onScrollFinish(ObservableScrollView.this, mX, mY, mOldX, mOldY);
            }
        }
    };

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        mX = x;
        mY = y;
        mOldX = oldx;
        mOldY = oldy;
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
            // With moves every 16 ms the post keeps being pushed back and runs once, 100 ms after
            // the last move.
            removeCallbacks(scrollStopped);
            postDelayed(scrollStopped, STOP_DELAY);
        }
    }

    @Override
    public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        // Read before super, which can move the scroll, so the listener gets the position from
        // before the overscroll as the old values.
        int oldx = getScrollX();
        int oldy = getScrollY();
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);

        // Only the first clamped event of a drag or fling at an edge is reported.
        if (clampedY && !mClampedY && scrollViewListener != null) {
            // A clamp at scrollY 0 is the top; any positive value is the bottom.
            if (scrollY > 0) {
                scrollViewListener.onScrollEnded(this, scrollX, scrollY, oldx, oldy);
            } else {
                // The top is reported as finished at once, so the pending delayed report is
                // dropped to avoid a second one.
                removeCallbacks(scrollStopped);
                scrollViewListener.onScrollFinish(this, scrollX, scrollY, oldx, oldy);
            }
        }
        mClampedY = clampedY;
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(scrollStopped);
        super.onDetachedFromWindow();
    }
}
