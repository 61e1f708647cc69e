/*
 * Callback that receives three display flags together whenever some state changes.
 */
package app.listener;

public interface StateListener {
    void onStateChanged(boolean isCornerShape, boolean showPurpose, boolean forbidConfirmAlertDialog);
}
