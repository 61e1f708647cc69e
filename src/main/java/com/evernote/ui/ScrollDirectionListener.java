/*
 * Classifies list scrolling and reports it to subclasses through onScrollDirection. The last
 * argument is 1 when content moves up, 0 when it moves down, and 2 when the movement is undecided
 * or too small. It compares the first visible position with the one last recorded. When the
 * position is unchanged, it compares the first child's top against minSlideOffset, which is read
 * once from a dimension resource when the class loads.
 */
package com.evernote.ui;

import android.widget.AbsListView;

import com.evernote.Evernote;
import com.obnevio.eldaren.R;

import logging.TaggedLogger;

public abstract class ScrollDirectionListener implements AbsListView.OnScrollListener {
    private static int minSlideOffset;
    /**
     * -1 means no position has been recorded yet. The first onScroll then reports 2.
     */
    private int lastFirstVisible = -1;
    private int lastTop = -1;

    /**
     * The last parameter is the direction code: 0, 1 or 2.
     */
    public abstract void onScrollDirection(AbsListView absListView, int i, int i2, int i3, int i4);

    static {
        TaggedLogger.forName(ScrollDirectionListener.class.getSimpleName());
        // Needs the application context to be ready when this class first loads.
        minSlideOffset = Evernote.getAppContext().getResources().getDimensionPixelOffset(R.dimen.slide_min_offset);
    }

    /**
     * lastTop is updated only when a first child exists. Otherwise it keeps its old value.
     */
    private void updateScrollPosition(AbsListView absListView, int firstVisibleItem) {
        this.lastFirstVisible = firstVisibleItem;
        if (absListView.getChildCount() > 0 && absListView.getChildAt(0) != null) {
            this.lastTop = absListView.getChildAt(0).getTop();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // On state 1, the baseline is reset to the current view, so comparisons start from where
        // that scroll began.
        if (scrollState == 1) {
            updateScrollPosition(view, view.getFirstVisiblePosition());
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (this.lastFirstVisible == -1) {
            updateScrollPosition(view, firstVisibleItem);
            onScrollDirection(view, firstVisibleItem, visibleItemCount, totalItemCount, 2);
        } else if (firstVisibleItem > this.lastFirstVisible) {
            onScrollDirection(view, firstVisibleItem, visibleItemCount, totalItemCount, 1);
        } else if (firstVisibleItem >= this.lastFirstVisible) {
            int currentTop = -1;
            if (view.getChildCount() > 0 && view.getChildAt(0) != null) {
                currentTop = view.getChildAt(0).getTop();
            }
            // -1 stands for "no child". A child whose top is exactly -1 is treated the same way.
            if (currentTop == -1) {
                onScrollDirection(view, firstVisibleItem, visibleItemCount, totalItemCount, 2);
                return;
            } else if (currentTop == this.lastTop) {
                onScrollDirection(view, firstVisibleItem, visibleItemCount, totalItemCount, 2);
                return;
            } else if (currentTop - this.lastTop > minSlideOffset) {
                onScrollDirection(view, firstVisibleItem, visibleItemCount, totalItemCount, 0);
            } else if (this.lastTop - currentTop > minSlideOffset) {
                onScrollDirection(view, firstVisibleItem, visibleItemCount, totalItemCount, 1);
            } else {
                onScrollDirection(view, firstVisibleItem, visibleItemCount, totalItemCount, 2);
                // The early return keeps the old baseline, so small moves add up until they pass
                // minSlideOffset.
                return;
            }
        } else {
            // A smaller first visible position reports 0.
            onScrollDirection(view, firstVisibleItem, visibleItemCount, totalItemCount, 0);
        }
        // The baseline is saved only after a 0 or 1 report, or after the first sample.
        updateScrollPosition(view, firstVisibleItem);
    }
}
