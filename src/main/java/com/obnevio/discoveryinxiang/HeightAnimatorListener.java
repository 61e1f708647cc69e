/*
 * Animates the comment input field's height: on each animation frame the animated value becomes
 * the height in the shared LayoutParams, which are then reapplied to the input EditText.
 */
package com.obnevio.discoveryinxiang;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

class HeightAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    final EverHubCommentInputActivity activity;
    final ViewGroup.LayoutParams params;

    HeightAnimatorListener(EverHubCommentInputActivity activity2, ViewGroup.LayoutParams layoutParams) {
        this.activity = activity2;
        this.params = layoutParams;
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public void onAnimationUpdate(ValueAnimator animation) {
        this.params.height = ((Integer) animation.getAnimatedValue()).intValue();
        // Reapplying the params is what makes the view lay out again; changing the height field
        // alone does not.
        this.activity.inputEditText.setLayoutParams(this.params);
    }
}
