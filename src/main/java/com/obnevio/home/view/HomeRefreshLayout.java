package com.obnevio.home.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;

/**
 * Home list under a two-floor header. The header can be carried down to secondFloorOffset (the
 * second floor) and back up to 0 by an animation; the content follows the offset, and the parallax
 * layers behind it move at half the offset.
 */
public class HomeRefreshLayout extends FrameLayout {

    /** The header above the content: it grows with the offset and shows the first or second floor. */
    public interface SecondFloorHeader {
        void setHeight(float height, float refreshOffset, float secondFloorOffset);

        void setToFirstFloor();

        void setToSecondFloor();
    }

    float currentOffset;
    float refreshOffset;
    float secondFloorOffset;
    boolean isAnimating;
    boolean isOnSecondFloor;
    View parallaxView;
    View parallaxOverlayView;
    View contentView;
    SecondFloorHeader secondFloorHeader;
    AbsListView.OnScrollListener externalScrollListener;

    public HomeRefreshLayout(Context context) {
        super(context);
    }

    public HomeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Wires the layers and the list. The list's scroll events go through this layout, which hands
     * them on to the listener given to setOnScrollListener.
     */
    public void setUp(View parallax, View parallaxOverlay, AbsListView list, SecondFloorHeader header,
            float refreshOffset, float secondFloorOffset) {
        parallaxView = parallax;
        parallaxOverlayView = parallaxOverlay;
        contentView = list;
        secondFloorHeader = header;
        this.refreshOffset = refreshOffset;
        this.secondFloorOffset = secondFloorOffset;
        list.setOnScrollListener(new HomeRefreshScrollListener(this));
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        externalScrollListener = listener;
    }

    public boolean isOnSecondFloor() {
        return isOnSecondFloor;
    }

    /** Animates the header down to the second floor. Ignored while an animation runs. */
    public void openSecondFloor() {
        animateTo(secondFloorOffset, new HomeRefreshOpenAnimatorListener(this));
    }

    /** Animates the header back up to the first floor. Ignored while an animation runs. */
    public void closeSecondFloor() {
        animateTo(0f, new HomeRefreshCloseAnimatorListener(this));
    }

    private void animateTo(float target, ValueAnimator.AnimatorUpdateListener listener) {
        if (isAnimating) {
            return;
        }
        isAnimating = true;
        ValueAnimator animator = ValueAnimator.ofFloat(currentOffset, target);
        animator.addUpdateListener(listener);
        animator.start();
    }

    /** Scrolling the list while the second floor is open takes the header back up. */
    static void onListScrolled(HomeRefreshLayout layout) {
        if (layout.isOnSecondFloor && !layout.isAnimating) {
            layout.closeSecondFloor();
        }
    }
}
