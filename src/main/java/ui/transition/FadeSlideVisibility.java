/*
 * Visibility transition that slides the view whose id matches slideViewId and fades every other
 * view. Start and end values are captured both by the base Visibility and by the slide helper, so
 * the slide has its own data when createAnimator hands it a matching view.
 */
package ui.transition;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.transition.TransitionValues;
import android.transition.Visibility;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.ui.animation.ENFade;
import com.evernote.ui.animation.ENSlide;

@TargetApi(21)
public class FadeSlideVisibility extends Visibility {
    private ENFade fade = new ENFade(1);
    private ENSlide slide = new ENSlide(48);
    private int slideViewId;

    public FadeSlideVisibility(int slideViewId2) {
        this.slideViewId = slideViewId2;
    }

    @Override
    public void captureStartValues(TransitionValues transitionValues) {
        super.captureStartValues(transitionValues);
        this.slide.captureStartValues(transitionValues);
    }

    @Override
    public void captureEndValues(TransitionValues transitionValues) {
        super.captureEndValues(transitionValues);
        this.slide.captureEndValues(transitionValues);
    }

    /**
     * Any Throwable from the base disappear logic is swallowed and null returned, which leaves
     * that view without a disappear animation.
     */
    @Override
    public Animator onDisappear(ViewGroup viewGroup, TransitionValues transitionValues, int i, TransitionValues transitionValues2, int i2) {
        try {
            return super.onDisappear(viewGroup, transitionValues, i, transitionValues2, i2);
        } catch (Throwable th) {
            return null;
        }
    }

    @Override
    public Animator createAnimator(ViewGroup viewGroup, TransitionValues startValues, TransitionValues endValues) {
        // The view comes from the start values, or from the end values when there is none, so both
        // appearing and disappearing views can match.
        View view = null;
        if (startValues != null) {
            view = startValues.view;
        }
        if (view == null && endValues != null) {
            view = endValues.view;
        }
        if (view == null || view.getId() != this.slideViewId) {
            return this.fade.createAnimator(viewGroup, startValues, endValues);
        }
        return this.slide.createAnimator(viewGroup, startValues, endValues);
    }
}
