/*
 * Stand-in for the drag-sort list library (com.mobeta.android.dslv), which no reachable registry
 * serves: a ListView whose rows can be dragged to a new place, and that keeps a floating header at
 * its top. Only the members this tree calls.
 */
package com.mobeta.android.dslv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

public class DragSortListView extends ListView {

    /** Told where a dragged row was dropped; both positions leave out the list's header views. */
    public interface DropListener {
        void drop(int from, int to);
    }

    /** Makes, moves and drops the view that follows the finger during a drag. */
    public interface FloatViewManager {
        View onCreateFloatView(int position);

        void onDragFloatView(View floatView, Point location, Point touch);

        void onDestroyFloatView(View floatView);
    }

    private DropListener dropListener;
    private FloatViewManager floatViewManager;
    private boolean dragEnabled = true;
    private boolean dragging;
    private int dragFrom = INVALID_POSITION;
    private View floatView;
    private final Point floatLocation = new Point();
    private final Point touchPoint = new Point();
    private int dragDeltaY;
    private View floatingHeader;

    public DragSortListView(Context context) {
        super(context);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragSortListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    public void setFloatViewManager(FloatViewManager manager) {
        floatViewManager = manager;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    /** Whether a row is being dragged now. */
    public boolean isDragging() {
        return dragging;
    }

    /**
     * Keeps the given view at the top of the list: it stays aligned with the list's top edge, and
     * a dragged row is not drawn above its bottom while it is shown.
     */
    public void setFloatingHeader(View header) {
        floatingHeader = header;
        keepHeaderAtTop();
        invalidate();
    }

    /**
     * Starts dragging the row at the given list position (header views counted); deltaY is the
     * touch point's distance from the row's top. False when dragging can't start.
     */
    public boolean startDrag(int position, int deltaY) {
        if (!dragEnabled || dragging || dropListener == null || floatViewManager == null) {
            return false;
        }
        View row = getChildAt(position - getFirstVisiblePosition());
        if (row == null) {
            return false;
        }
        View view = floatViewManager.onCreateFloatView(position);
        if (view == null) {
            return false;
        }
        // The list's own touch handling (scrolling, clicks) stops while the row is dragged.
        long now = SystemClock.uptimeMillis();
        MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0);
        super.onTouchEvent(cancel);
        cancel.recycle();
        floatView = view;
        floatView.measure(MeasureSpec.makeMeasureSpec(row.getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(row.getHeight(), MeasureSpec.EXACTLY));
        floatView.layout(0, 0, floatView.getMeasuredWidth(), floatView.getMeasuredHeight());
        dragFrom = position;
        dragDeltaY = deltaY;
        dragging = true;
        row.setVisibility(View.INVISIBLE);
        moveFloatView(row.getLeft(), row.getTop() + deltaY);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                moveFloatView((int) ev.getX(), (int) ev.getY());
                break;
            case MotionEvent.ACTION_UP:
                stopDrag((int) ev.getY(), true);
                break;
            case MotionEvent.ACTION_CANCEL:
                stopDrag((int) ev.getY(), false);
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragging || super.onInterceptTouchEvent(ev);
    }

    private void moveFloatView(int x, int y) {
        touchPoint.set(x, y);
        int top = y - dragDeltaY;
        int minTop = headerBottom();
        int maxTop = getHeight() - (floatView != null ? floatView.getHeight() : 0);
        floatLocation.set(0, Math.max(minTop, Math.min(top, maxTop)));
        if (floatViewManager != null && floatView != null) {
            floatViewManager.onDragFloatView(floatView, floatLocation, touchPoint);
        }
        // Scroll when the finger nears the top or bottom edge.
        int edge = getHeight() / 8;
        if (y < minTop + edge) {
            smoothScrollBy(-edge / 2, 50);
        } else if (y > getHeight() - edge) {
            smoothScrollBy(edge / 2, 50);
        }
        invalidate();
    }

    private void stopDrag(int y, boolean drop) {
        int to = pointToPosition(getWidth() / 2, Math.max(headerBottom(), Math.min(y, getHeight() - 1)));
        if (to == INVALID_POSITION) {
            to = y < headerBottom() ? getFirstVisiblePosition() : getLastVisiblePosition();
        }
        int headers = getHeaderViewsCount();
        int last = getCount() - getFooterViewsCount() - 1;
        to = Math.max(headers, Math.min(to, last));
        View row = getChildAt(dragFrom - getFirstVisiblePosition());
        if (row != null) {
            row.setVisibility(View.VISIBLE);
        }
        if (floatViewManager != null && floatView != null) {
            floatViewManager.onDestroyFloatView(floatView);
        }
        int from = dragFrom;
        floatView = null;
        dragging = false;
        dragFrom = INVALID_POSITION;
        if (drop && dropListener != null) {
            dropListener.drop(from - headers, to - headers);
        }
        invalidate();
    }

    private int headerBottom() {
        return floatingHeader != null && floatingHeader.getVisibility() == View.VISIBLE
                ? floatingHeader.getHeight() : 0;
    }

    /** Moves a header placed elsewhere in the layout so that its top meets the list's top. */
    private void keepHeaderAtTop() {
        if (floatingHeader == null || floatingHeader.getParent() == null || !floatingHeader.isAttachedToWindow()
                || !isAttachedToWindow()) {
            return;
        }
        int[] listLoc = new int[2];
        int[] headerLoc = new int[2];
        getLocationInWindow(listLoc);
        floatingHeader.getLocationInWindow(headerLoc);
        float untranslatedTop = headerLoc[1] - floatingHeader.getTranslationY();
        floatingHeader.setTranslationY(listLoc[1] - untranslatedTop);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        keepHeaderAtTop();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dragging && floatView != null) {
            canvas.save();
            canvas.translate(floatLocation.x, floatLocation.y);
            floatView.draw(canvas);
            canvas.restore();
        }
        // A header that is not placed in the layout is drawn here, over the rows.
        if (floatingHeader != null && floatingHeader.getParent() == null
                && floatingHeader.getVisibility() == View.VISIBLE) {
            if (floatingHeader.getWidth() != getWidth()) {
                floatingHeader.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                floatingHeader.layout(0, 0, floatingHeader.getMeasuredWidth(), floatingHeader.getMeasuredHeight());
            }
            floatingHeader.draw(canvas);
        }
    }

    /** A snapshot of the row as the default float view. */
    View makeSnapshot(int position) {
        View row = getChildAt(position - getFirstVisiblePosition());
        if (row == null || row.getWidth() == 0 || row.getHeight() == 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(bitmap));
        ImageView image = new ImageView(getContext());
        image.setImageBitmap(bitmap);
        return image;
    }
}
