package com.evernote.ui.notebook;

import android.app.Dialog;
import android.content.Intent;
import android.text.InputFilter;
import android.text.TextUtils;
import android.widget.EditText;

import com.evernote.client.AbstractAccount;
import com.evernote.client.EvernoteService;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.util.ServiceLocator;
import com.evernote.util.ToastUtils;
import com.obnevio.eldaren.R;

import java.util.regex.Pattern;

/**
 * Builds the notebook naming dialogs of a screen (new notebook, rename notebook), checks the names
 * typed into them, and hands valid ones to the service as SAVE_NOTEBOOK commands.
 */
public class NotebookController {

    /** Told the name typed into a new-notebook dialog once the notebook is being created (to open it when saved). */
    public interface StackCallback {
        void onNotebookNamed(String name, boolean isBusiness);
    }

    // Same rule as for stack names: 1 to 100 characters, neither end a control character or a
    // separator, no control, line or paragraph separator in between.
    private static final Pattern NAME_PATTERN =
            Pattern.compile("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,98}[^\\p{Cc}\\p{Z}])?$");

    // Messages by kind (0 notebook, 1 stack) and error code (0 empty, 1 too long, 2 invalid).
    private static final int[][] NAME_ERRORS = {
            {R.string.notebook_name_empty, R.string.notebook_name_too_long, R.string.notebook_name_invalid},
            {R.string.stack_name_empty, R.string.stack_name_too_long, R.string.stack_name_invalid}};

    private final EvernoteFragment fragment;
    private final AbstractAccount account;

    public NotebookController(EvernoteFragment fragment, AbstractAccount account) {
        this.fragment = fragment;
        this.account = account;
    }

    /**
     * A dialog asking for a notebook name. For a new notebook a notebook of that name is created
     * and the name goes to the callback, if any; otherwise the given notebook is renamed. An invalid name shows its error and keeps nothing.
     */
    public Dialog createNotebookDialog(final boolean isNew, final NotebookDataSource.NotebookInfo notebook,
                                       final StackCallback callback) {
        final EditText input = new EditText(fragment.mActivity);
        input.setSingleLine(true);
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        if (!isNew && notebook != null) {
            input.setText(notebook.name);
            input.setSelection(input.length());
        }
        return new ENAlertDialogBuilder(fragment.mActivity)
                .setTitle(isNew ? R.string.menu_title_new_notebook : R.string.menu_title_rename_notebook)
                .setView(input)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    String name = input.getText().toString().trim();
                    int error = checkName(name);
                    if (error >= 0) {
                        showNameError(0, error);
                        return;
                    }
                    boolean business = notebook != null && notebook.business;
                    if (isNew) {
                        saveNotebook(null, name, null, false, business);
                        if (callback != null) {
                            callback.onNotebookNamed(name, business);
                        }
                    } else if (notebook != null && !name.equals(notebook.name)) {
                        saveNotebook(notebook.guid, name, notebook.stack, notebook.linked, business);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    /**
     * Whether the account already holds as many personal (or, for personal false, linked)
     * notebooks as it may; when reached and showMessage is true, says so.
     */
    public boolean isNotebookLimitReached(boolean showMessage, boolean personal) {
        int count = personal ? account.accountInfo().getNotebookCount() : account.accountInfo().getLinkedNotebookCount();
        int limit = personal ? account.accountInfo().getNotebookLimit() : account.accountInfo().getLinkedNotebookLimit();
        boolean reached = limit > 0 && count >= limit;
        if (reached && showMessage) {
            ToastUtils.show(R.string.notebook_limit_reached, 1);
        }
        return reached;
    }

    /** kind 0 is a notebook name, 1 a stack name; code 0 empty, 1 too long, 2 invalid. */
    public void showNameError(int kind, int code) {
        ToastUtils.show(NAME_ERRORS[kind][code], 1);
    }

    // -1 for a valid name, else the error code of showNameError.
    private static int checkName(String name) {
        if (TextUtils.isEmpty(name)) {
            return 0;
        }
        if (name.length() > 100) {
            return 1;
        }
        return NAME_PATTERN.matcher(name).matches() ? -1 : 2;
    }

    private void saveNotebook(String guid, String name, String stack, boolean linked, boolean business) {
        Intent intent = new Intent("com.obnevio.action.SAVE_NOTEBOOK");
        if (guid != null) {
            intent.putExtra("guid", guid);
        }
        intent.putExtra("name", name);
        intent.putExtra("stack", stack);
        intent.putExtra("is_linked", linked);
        intent.putExtra("is_business", business);
        ServiceLocator.accountManager().putAccountInIntent(intent, account);
        EvernoteService.start(intent);
    }
}
