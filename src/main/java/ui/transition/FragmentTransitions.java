/*
 * Applies one transition to all four fragment transition slots.
 */
package ui.transition;

import android.annotation.TargetApi;
import android.transition.Transition;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

@TargetApi(21)
public class FragmentTransitions {
    /**
     * The same transition serves enter, exit, reenter and return; a null fragment is ignored.
     */
    public static void setTransitions(@Nullable Fragment fragment, Transition transition) {
        if (fragment != null) {
            fragment.setEnterTransition(transition);
            fragment.setExitTransition(transition);
            fragment.setReenterTransition(transition);
            fragment.setReturnTransition(transition);
        }
    }

    public interface IndexSource {
        int getIndex();
    }
}
