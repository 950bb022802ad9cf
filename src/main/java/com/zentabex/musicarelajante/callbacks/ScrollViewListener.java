/*
 * Receiver for ObservableScrollView's three kinds of scroll report, each given the view and its
 * new and old scroll positions.
 */
package com.zentabex.musicarelajante.callbacks;

import com.zentabex.musicarelajante.extras.ObservableScrollView;

public interface ScrollViewListener {

    /** Every change of the scroll position. */
    void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);

    /** The scroll has reached the bottom of the content. */
    void onScrollEnded(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);

    /** The scroll has reached the top or has come to rest. */
    void onScrollFinish(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);
}
