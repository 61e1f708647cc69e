package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping can be held to a contiguous range of pages. While the range is enabled,
 * a swipe only works when the current page is inside [first, last]; setCurrentItem still moves
 * anywhere.
 */
public class RangedViewPager extends ViewPager {

    private boolean contiguousRangeEnabled;
    private int rangeFirst;
    private int rangeLast;

    public RangedViewPager(Context context) {
        super(context);
    }

    public RangedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setContiguousRangeEnabled(boolean enabled) {
        contiguousRangeEnabled = enabled;
    }

    /** Pages first..last (inclusive) can be swiped between. */
    public void setSwipeableContiguousRange(int first, int last) {
        rangeFirst = first;
        rangeLast = last;
    }

    private boolean isSwipeAllowed() {
        if (!contiguousRangeEnabled) {
            return true;
        }
        int current = getCurrentItem();
        return current >= rangeFirst && current <= rangeLast && rangeLast > rangeFirst;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return isSwipeAllowed() && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return isSwipeAllowed() && super.onTouchEvent(ev);
    }
}
