package animation;

import android.animation.Animator;

/** An {@link Animator.AnimatorListener} that acts only when the animation ends. */
public abstract class AnimatorEndListener implements Animator.AnimatorListener {

    @Override
    public abstract void onAnimationEnd(Animator animation);

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
