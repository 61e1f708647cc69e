package callback;

import android.view.View;

/**
 * A click listener of a binding that hands the click to its callback with the action id it was
 * made for, so one callback method serves several views.
 */
public class ActionClickListener implements View.OnClickListener {

    /** Gets each click with the action id of the listener that saw it. */
    public interface ActionClickCallback {
        void onClick(int actionId, View view);
    }

    private final ActionClickCallback callback;
    private final int actionId;

    public ActionClickListener(ActionClickCallback callback, int actionId) {
        this.callback = callback;
        this.actionId = actionId;
    }

    @Override
    public void onClick(View view) {
        callback.onClick(actionId, view);
    }
}
