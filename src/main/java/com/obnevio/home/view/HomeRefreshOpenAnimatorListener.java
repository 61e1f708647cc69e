/*
 * Handles the opening animation of HomeRefreshLayout. Each frame writes the animated offset into
 * the layout and moves its views, with the parallax views at half the content's offset. The frame
 * whose value equals secondFloorOffset clears isAnimating, sets isOnSecondFloor and moves the
 * header to its second-floor state.
 */
package com.obnevio.home.view;

import android.animation.ValueAnimator;

class HomeRefreshOpenAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    final HomeRefreshLayout refreshLayout;

    HomeRefreshOpenAnimatorListener(HomeRefreshLayout layout) {
        refreshLayout = layout;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float v = (float) (animation.getAnimatedValue());
        refreshLayout.currentOffset = v;
        refreshLayout.parallaxView.setTranslationY(refreshLayout.currentOffset / 2);
        refreshLayout.parallaxOverlayView.setTranslationY(refreshLayout.currentOffset / 2);
        refreshLayout.secondFloorHeader.setHeight(Math.abs(refreshLayout.currentOffset), refreshLayout.refreshOffset, refreshLayout.secondFloorOffset);
        refreshLayout.contentView.setTranslationY(refreshLayout.currentOffset);
        // This is an exact float comparison, so the end state is applied only when the animator
        // delivers secondFloorOffset itself.
        if (v == refreshLayout.secondFloorOffset) {
            refreshLayout.isAnimating = false;
            refreshLayout.isOnSecondFloor = true;
            refreshLayout.secondFloorHeader.setToSecondFloor();
        }
    }
}
