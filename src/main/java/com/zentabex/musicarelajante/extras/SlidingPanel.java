/*
 * LinearLayout whose onTouchEvent always returns true, so a touch that reaches it, including one
 * on empty space, ends here.
 */
package com.zentabex.musicarelajante.extras;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * Container of the lyrics, my-playlist and queue panels shown over the main screen. It consumes
 * the touches its children leave, so taps do not fall through to the views below.
 */
public class SlidingPanel extends LinearLayout {

    public SlidingPanel(Context context) {
        super(context);
    }

    public SlidingPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for the down event makes the panel the target of the rest of the gesture,
        // so its move and up events stay here too.
        return true;
    }
}
