/*
 * Animates a sliding-up panel's height by interpolating from the height read at construction to a
 * target. The start and the delta are fixed in the constructor, so an animation started later
 * still begins from that earlier height.
 */
package com.zentabex.musicarelajante.anim;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

/**
 * Changes the panel height of a SlidingUpPanelLayout from its current value to the given height.
 */
public class SlidingUpPanelResizeAnimation extends Animation {

    private final SlidingUpPanelLayout mLayout;
    private final int mStartHeight;
    private final int mDeltaHeight;

    public SlidingUpPanelResizeAnimation(SlidingUpPanelLayout layout, int height, int duration) {
        mLayout = layout;
        mStartHeight = layout.getPanelHeight();
        mDeltaHeight = height - mStartHeight;
        setDuration(duration);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Animating from 100 to 300, interpolated time 0.5 gives a height of 200; the product is
        // truncated to int.
        mLayout.setPanelHeight(mStartHeight + (int) (mDeltaHeight * interpolatedTime));
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
