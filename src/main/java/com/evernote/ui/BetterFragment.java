package com.evernote.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.evernote.client.AbstractAccount;
import com.evernote.util.ServiceLocator;

/**
 * Base fragment that keeps its host activity in {@link #mActivity}, gives the host's active
 * account and manages dialogs by id: {@link #betterShowDialog} builds one with
 * {@link #buildDialog} and keeps it until {@link #betterRemoveDialog}.
 *
 * @param <T> the type of the host activity
 */
public abstract class BetterFragment<T extends BetterFragmentActivity> extends Fragment
        implements AppAccountProviderPlugin.AccountChangeListener {

    /**
     * The host activity, set when the fragment is attached.
     */
    public T mActivity;

    /**
     * True once the fragment is destroyed.
     */
    public boolean mbIsExited;

    /** The main-thread handler; a fragment that is a Handler.Callback gets its messages. */
    public final Handler mHandler = new Handler(Looper.getMainLooper(),
            this instanceof Handler.Callback ? (Handler.Callback) this : null);

    private final SparseArray<Dialog> shownDialogs = new SparseArray<>();

    @SuppressWarnings("unchecked")
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mActivity = (T) getHostActivity();
    }

    @Override
    public void onDestroy() {
        mbIsExited = true;
        betterRemoveAllDialogs();
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * @return the activity this fragment works for
     */
    public FragmentActivity getHostActivity() {
        return getActivity();
    }

    /**
     * @return true while the fragment is added to a host that is not finishing
     */
    public boolean isAttachedToActivity() {
        return isAdded() && mActivity != null && !mActivity.isFinishing();
    }

    /**
     * @return the host activity while attached, otherwise null
     */
    public T getAttachedActivity() {
        return isAttachedToActivity() ? mActivity : null;
    }

    /**
     * @return the host's active account, or the default account without such a host
     */
    @NonNull
    public AbstractAccount getAccount() {
        FragmentActivity activity = getActivity();
        if (activity instanceof AppAccountProviderPlugin.AccountHost) {
            return ((AppAccountProviderPlugin.AccountHost) activity).getAccount();
        }
        return ServiceLocator.accountManager().getAccount();
    }

    @Override
    public void onActiveAccountChanged(@NonNull AbstractAccount newAccount) {
    }

    /**
     * @return the id of the dialog this fragment owns (0 when it has none)
     */
    public int getDialogId() {
        return 0;
    }

    /**
     * @return the name of this screen for logs and tracking
     */
    protected String getFragmentName() {
        return getClass().getSimpleName();
    }

    public void finishActivity() {
        if (mActivity != null) {
            mActivity.finish();
        }
    }

    /**
     * Builds the dialog with the given id; subclasses return their dialogs and call super for the
     * rest.
     *
     * @return the dialog, or null when the id is unknown
     */
    public Dialog buildDialog(int id) {
        return null;
    }

    /**
     * Builds the dialog with the given id for the given category; by default the category is
     * ignored.
     */
    public Dialog buildDialog(int id, int categoryId) {
        return buildDialog(id);
    }

    public Dialog buildErrorDialog(String title, String message, String buttonText, boolean cancelable) {
        return mActivity.buildErrorDialog(title, message, buttonText, cancelable);
    }

    public void betterShowDialog(int id) {
        showDialog(id, buildDialogIfNotShowing(id, 0, false));
    }

    public void betterShowDialog(int id, int categoryId) {
        showDialog(id, buildDialogIfNotShowing(id, categoryId, true));
    }

    private Dialog buildDialogIfNotShowing(int id, int categoryId, boolean withCategory) {
        if (mbIsExited || !isAttachedToActivity()) {
            return null;
        }
        Dialog shown = shownDialogs.get(id);
        if (shown != null && shown.isShowing()) {
            return null;
        }
        return withCategory ? buildDialog(id, categoryId) : buildDialog(id);
    }

    private void showDialog(int id, Dialog dialog) {
        if (dialog == null) {
            return;
        }
        shownDialogs.put(id, dialog);
        dialog.show();
    }

    public void betterRemoveDialog(int id) {
        Dialog dialog = shownDialogs.get(id);
        shownDialogs.remove(id);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void betterRemoveAllDialogs() {
        for (int i = shownDialogs.size() - 1; i >= 0; i--) {
            betterRemoveDialog(shownDialogs.keyAt(i));
        }
    }

    /** Whether the dialog shown under this id is showing now. */
    public boolean isDialogShowing(int id) {
        Dialog dialog = shownDialogs.get(id);
        return dialog != null && dialog.isShowing();
    }

    /** The dialog last shown under this id, or null. */
    public Dialog getDialogById(int id) {
        return shownDialogs.get(id);
    }

    public boolean betterHasDialogsShowing() {
        for (int i = 0; i < shownDialogs.size(); i++) {
            if (shownDialogs.valueAt(i).isShowing()) {
                return true;
            }
        }
        return false;
    }
}
