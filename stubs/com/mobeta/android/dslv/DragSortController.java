/*
 * Stand-in for the drag-sort list library's touch controller (com.mobeta.android.dslv), which no
 * reachable registry serves: starts a drag of a DragSortListView row on a touch gesture and makes
 * the row's snapshot that follows the finger. Only the members this tree calls.
 */
package com.mobeta.android.dslv;

import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class DragSortController implements View.OnTouchListener, DragSortListView.FloatViewManager {

    public static final int ON_DOWN = 0;
    public static final int ON_DRAG = 1;
    public static final int ON_LONG_PRESS = 2;
    public static final int FLING_REMOVE = 0;
    public static final int CLICK_REMOVE = 1;
    public static final int MISS = -1;

    private final DragSortListView listView;
    private final int dragHandleId;
    private final int dragInitMode;
    private boolean removeEnabled;
    private boolean sortEnabled = true;
    private final GestureDetector detector;

    /**
     * removeMode is ignored: unlike the library's controller, this stub never removes a row on
     * fling or click, and setRemoveEnabled only stores a flag.
     */
    public DragSortController(DragSortListView listView, int dragHandleId, int dragInitMode, int removeMode) {
        this.listView = listView;
        this.dragHandleId = dragHandleId;
        this.dragInitMode = dragInitMode;
        detector = new GestureDetector(listView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                if (DragSortController.this.dragInitMode == ON_DOWN) {
                    tryStartDrag(e);
                }
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (DragSortController.this.dragInitMode == ON_DRAG && e1 != null && !DragSortController.this.listView.isDragging()) {
                    tryStartDrag(e1);
                }
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (DragSortController.this.dragInitMode == ON_LONG_PRESS && tryStartDrag(e)) {
                    DragSortController.this.listView.performHapticFeedback(android.view.HapticFeedbackConstants.LONG_PRESS);
                }
            }
        });
    }

    public void setRemoveEnabled(boolean enabled) {
        removeEnabled = enabled;
    }

    public boolean isRemoveEnabled() {
        return removeEnabled;
    }

    public void setSortEnabled(boolean enabled) {
        sortEnabled = enabled;
    }

    public boolean isSortEnabled() {
        return sortEnabled;
    }

    /** The list position (header views counted) of the row a drag would start on, or MISS. */
    public int startDragPosition(MotionEvent ev) {
        int position = listView.pointToPosition((int) ev.getX(), (int) ev.getY());
        int headers = listView.getHeaderViewsCount();
        int footers = listView.getFooterViewsCount();
        if (position == DragSortListView.INVALID_POSITION || position < headers
                || position >= listView.getCount() - footers) {
            return MISS;
        }
        if (dragHandleId != 0) {
            View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
            View handle = row == null ? null : row.findViewById(dragHandleId);
            if (handle == null) {
                return MISS;
            }
            int[] rowLoc = new int[2];
            int[] handleLoc = new int[2];
            row.getLocationOnScreen(rowLoc);
            handle.getLocationOnScreen(handleLoc);
            int x = (int) ev.getRawX();
            int y = (int) ev.getRawY();
            if (x < handleLoc[0] || x > handleLoc[0] + handle.getWidth()
                    || y < handleLoc[1] || y > handleLoc[1] + handle.getHeight()) {
                return MISS;
            }
        }
        return position;
    }

    private boolean tryStartDrag(MotionEvent ev) {
        if (!sortEnabled || listView.isDragging()) {
            return false;
        }
        int position = startDragPosition(ev);
        if (position == MISS) {
            return false;
        }
        View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
        int deltaY = row == null ? 0 : (int) ev.getY() - row.getTop();
        return listView.startDrag(position, deltaY);
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        if (!listView.isDragEnabled()) {
            return false;
        }
        detector.onTouchEvent(ev);
        return false;
    }

    @Override
    public View onCreateFloatView(int position) {
        return listView.makeSnapshot(position);
    }

    @Override
    public void onDragFloatView(View floatView, Point location, Point touch) {
    }

    /**
     * Nothing is freed here; the library's float view manager recycles the snapshot bitmap when
     * the float view is destroyed.
     */
    @Override
    public void onDestroyFloatView(View floatView) {
    }
}
