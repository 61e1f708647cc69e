package anim;

import android.animation.AnimatorListenerAdapter;

/**
 * An {@link android.animation.Animator.AnimatorListener} whose callbacks do nothing, so a subclass
 * overrides only the ones it needs.
 */
public class SimpleAnimatorListener extends AnimatorListenerAdapter {
}
