package anim;

import android.view.animation.Animation;

/**
 * Listens to a fade-out animation: onFadeStart when it starts, then onFadeEnd when it ends, or
 * onFadeCancel instead when {@link #cancel()} was called while it ran.
 */
public abstract class FadeOutListener implements Animation.AnimationListener {
    private boolean cancelled;

    public abstract void onFadeStart(Animation animation);

    public abstract void onFadeEnd(Animation animation);

    public abstract void onFadeCancel(Animation animation);

    /** Marks the running fade as cancelled, so its end reports onFadeCancel. */
    public void cancel() {
        cancelled = true;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        cancelled = false;
        onFadeStart(animation);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (cancelled) {
            onFadeCancel(animation);
        } else {
            onFadeEnd(animation);
        }
    }
}
