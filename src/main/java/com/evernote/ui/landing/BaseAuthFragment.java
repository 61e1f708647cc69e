package com.evernote.ui.landing;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.evernote.client.AbstractAccount;
import com.evernote.ui.AppAccountProviderPlugin;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.util.ServiceLocator;

import bootstrap.BootstrapInfo;

/**
 * Base of the sign-in and sign-up pages. A page lives in the landing pager or is shown as a
 * dialog; it keeps its host in {@link #mActivity}, hears about the bootstrap info and the
 * keyboard, and shows its own dialogs by id.
 *
 * @param <T> the type of the host activity
 */
public abstract class BaseAuthFragment<T extends BetterFragmentActivity> extends DialogFragment {

    /**
     * The host activity, set when the fragment is attached.
     */
    public T mActivity;

    /**
     * True while the page is the one the user sees in the pager.
     */
    protected boolean mIsVisible;

    /**
     * True between onResume and onPause.
     */
    protected boolean isActive;

    private final SparseArray<Dialog> dialogs = new SparseArray<>();

    @SuppressWarnings("unchecked")
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mActivity = (T) getActivity();
    }

    @Override
    public void onDetach() {
        for (int i = 0; i < dialogs.size(); i++) {
            Dialog dialog = dialogs.valueAt(i);
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        dialogs.clear();
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        isActive = true;
    }

    @Override
    public void onPause() {
        isActive = false;
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mIsVisible = isVisibleToUser;
        if (isVisibleToUser) {
            notifyVisible();
        }
    }

    /**
     * @return the host's active account, or the default account without such a host
     */
    @NonNull
    public AbstractAccount getAccount() {
        if (mActivity instanceof AppAccountProviderPlugin.AccountHost) {
            return ((AppAccountProviderPlugin.AccountHost) mActivity).getAccount();
        }
        return ServiceLocator.accountManager().getAccount();
    }

    /**
     * @return the id of this page's dialog (0 when it has none)
     */
    public abstract int getDialogId();

    /**
     * Builds the host dialog with the given id when it belongs to this page.
     *
     * @return the dialog, or null when the id is unknown
     */
    public Dialog buildDialog(int id) {
        return null;
    }

    /**
     * Builds this page's own dialog with the given id; see {@link #showDialog}.
     */
    protected Dialog onCreateDialog(int id) {
        return null;
    }

    public void showDialog(int id) {
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        Dialog dialog = dialogs.get(id);
        if (dialog == null) {
            dialog = onCreateDialog(id);
            if (dialog == null) {
                return;
            }
            dialogs.put(id, dialog);
        }
        dialog.show();
    }

    public void removeDialog(int id) {
        Dialog dialog = dialogs.get(id);
        dialogs.remove(id);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * @return the title of this page in the pager
     */
    public String getTitle(Context context, int position) {
        return null;
    }

    /**
     * Called when the page becomes the visible one.
     */
    public void notifyVisible() {
    }

    public void onBootstrapInfoReceived(BootstrapInfo info) {
    }

    public void onBootstrapError(String message) {
    }

    public void onBootstrapRefreshed() {
    }

    public void onBootstrapProfileChanged() {
    }

    /**
     * @return true when the page handled the change
     */
    public boolean onSoftKeyboardStateChanged(boolean visible) {
        return false;
    }

    /**
     * @return true when the page handled the password reset result
     */
    public boolean handleResetPasswordResult(Intent intent) {
        return false;
    }
}
