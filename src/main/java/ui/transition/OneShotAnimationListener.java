/*
 * Animation listener that calls onFinished at most once per start, and not at all after cancel.
 */
package ui.transition;

import android.view.animation.Animation;

public abstract class OneShotAnimationListener implements Animation.AnimationListener {
    boolean ended = false;
    boolean cancelled = false;

    public abstract void onFinished(Animation animation);

    /**
     * A new start clears both flags, so a restarted animation can finish again.
     */
    @Override
    public final void onAnimationStart(Animation animation) {
        this.ended = false;
        this.cancelled = false;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // ended keeps repeated end callbacks from calling onFinished twice.
        if (!this.ended) {
            if (!this.cancelled) {
                onFinished(animation);
            }
            this.ended = true;
        }
    }

    public void cancel() {
        this.cancelled = true;
    }
}
