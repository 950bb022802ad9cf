/*
 * attachTo adds hooks to the list and the header keeps no state of its own: an item decoration
 * reads the header's measured height on every layout, a layout listener invalidates the
 * decorations when that height changes, and an optional scroll listener shifts the header by the
 * first row's top. Each call to attachTo adds a new set of hooks.
 */
package com.zentabex.musicarelajante.extras;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Header shown above the first row of a RecyclerView. In the layout it is a sibling declared after
 * the list, in the same FrameLayout or RelativeLayout, aligned to the list's top. attachTo leaves
 * room for it above the first row and keeps it over that room.
 */
public class RecyclerViewHeader extends RelativeLayout {

    public RecyclerViewHeader(Context context) {
        super(context);
    }

    public RecyclerViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * scrollWithList: true moves the header with the list, so it scrolls away with the first
     * row; false keeps it fixed at the top of the list.
     */
    public void attachTo(final RecyclerView recycler, final boolean scrollWithList) {
        // The first row (of spans, on a grid) is pushed down by the header's height.
        recycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // A view being removed has NO_POSITION and gets no offset.
                int position = parent.getChildAdapterPosition(view);
                RecyclerView.LayoutManager manager = parent.getLayoutManager();
                // On a grid with 3 spans positions 0, 1 and 2 get the offset, so the whole first
                // row sits below the header; other layout managers pad position 0 only.
                int firstRowSize = manager instanceof GridLayoutManager ? ((GridLayoutManager) manager).getSpanCount() : 1;
                if (position != RecyclerView.NO_POSITION && position < firstRowSize) {
                    // Before the header is measured this is 0, and the room appears only once the
                    // layout listener invalidates the offsets.
                    outRect.top = getMeasuredHeight();
                }
            }
        });

        // When the header's height changes, the offsets are computed again after this layout pass.
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Only the height is compared; a move or a width change leaves the offsets alone.
                if (bottom - top != oldBottom - oldTop) {
                    recycler.post(new Runnable() {
                        @Override
                        public void run() {
                            recycler.invalidateItemDecorations();
                        }
                    });
                }
            }
        });

        if (scrollWithList) {
            recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // The header sits right above the first row; once that row is off screen
                    // the header is moved out of sight.
                    View first = recyclerView.getLayoutManager().findViewByPosition(0);
                    // Header 120 px tall: a first row top of 120 gives translation 0; after
                    // scrolling 50 px the top is 70 and the header sits 50 px higher. With row 0
                    // not laid out the top counts as 0.
                    int firstTop = first != null ? first.getTop() : 0;
                    setTranslationY(firstTop - getHeight());
                }
            });
        }
    }
}
