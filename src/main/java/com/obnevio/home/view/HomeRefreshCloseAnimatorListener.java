/*
 * Drives the close animation of HomeRefreshLayout by writing each animated offset straight into
 * the layout's shared fields and moving its views. Only a frame whose value is exactly 0f clears
 * isAnimating and isOnSecondFloor and resets the header to the first floor.
 */
package com.obnevio.home.view;

import android.animation.ValueAnimator;

class HomeRefreshCloseAnimatorListener implements ValueAnimator.AnimatorUpdateListener {

    final HomeRefreshLayout refreshLayout;

    HomeRefreshCloseAnimatorListener(HomeRefreshLayout layout) {
        refreshLayout = layout;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The content moves by the full offset and both parallax views by half. With an offset of
        // 300, the content goes to 300, the parallax views to 150, and the header height to 300.
        float v = (float) (animation.getAnimatedValue());
        refreshLayout.currentOffset = v;
        refreshLayout.parallaxView.setTranslationY(refreshLayout.currentOffset / 2);
        refreshLayout.parallaxOverlayView.setTranslationY(refreshLayout.currentOffset / 2);
        refreshLayout.secondFloorHeader.setHeight(Math.abs(refreshLayout.currentOffset), refreshLayout.refreshOffset, refreshLayout.secondFloorOffset);
        refreshLayout.contentView.setTranslationY(refreshLayout.currentOffset);
        if (v == 0f) {
            refreshLayout.isAnimating = false;
            refreshLayout.isOnSecondFloor = false;
            refreshLayout.secondFloorHeader.setToFirstFloor();
        }
    }
}
