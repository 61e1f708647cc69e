package animation;

import anim.SimpleAnimatorListener;

/** An {@link android.animation.Animator.AnimatorListener} that acts only when the animation ends (it overrides onAnimationEnd). */
public abstract class AnimatorEndListener extends SimpleAnimatorListener {
}
