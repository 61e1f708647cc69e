/*
 * Join screen for a shared note: it stops at once with a toast when the network is unreachable,
 * otherwise hands the "scheme" extra to an ApplyJoinPresenter built with this activity. The public
 * show and dismiss methods let callers outside the class, such as that presenter, put up and take
 * down two progress dialogs and a tips dialog, which are kept in fields so they can be closed
 * later. A join that succeeds or completes opens the shared note and finishes this screen, and
 * cancelling finishes it too. onDestroy closes any open dialog and releases the presenter.
 */
package com.obnevio.profile.join;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.helper.ScreenUtils;
import com.evernote.util.ServiceLocator;
import com.evernote.util.ToastUtils;
import com.obnevio.eldaren.R;

import joindialog.DialogHelper;
import eldaren.nav.EldarenIntents;
import storeurl.StoreUrlBuilder;
import text2.ConstantUtils;

/**
 * 申请加入的页面
 */
public class ApplyJoinActivity extends EvernoteFragmentActivity implements JoinDialogCallback, JoinActionListener {


    /**
     * Null until showJoinLoadingDialog runs; a second call replaces it without dismissing the
     * earlier dialog.
     */
    private ProgressDialog joinLoadingDialog;
    /**
     * Null until showPublicLinkDialog runs; like the join dialog, it is overwritten on each show
     * call.
     */
    private ProgressDialog publicLinkDialog;

    /**
     * Package-visible so ShareApplyRunnable can reach it; stays null when onCreate exits early or
     * has no extras, and is cleared in onDestroy.
     */
    ApplyJoinPresenter joinPresenter;

    /**
     * Uses the note store's intent for the share key when there is one, else builds an explicit
     * VIEW_NOTE intent whose CLEAR_TOP flag drops activities above an existing target in the task.
     * Both paths get a store URL built from shardId, and finish() keeps Back from returning here.
     */
    private void openSharedNote(final String shareKey, final String shardId) {
        Intent toNote = ServiceLocator.accountManager().getAccount().getNoteStore().getNoteIntent(shareKey, true);
        if (toNote == null) {
            toNote = new Intent("com.obnevio.action.VIEW_NOTE");
            toNote.setClass(this, EldarenIntents.NoteRouter.getAloneNoteActivity());
            toNote.putExtra("note_guid", shareKey);
            toNote.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        toNote.putExtra("NOTE_STOREURL", StoreUrlBuilder.build(shardId));
        ConstantUtils.logErrorDetail("shardId", shardId, LOGGER, null);
        ApplyJoinActivity.this.startActivity(toNote);
        finish();
    }

    public void dismissJoinDialog() {
        if (joinLoadingDialog != null) {
            joinLoadingDialog.dismiss();
        }
    }

    public void dismissPublicLinkDialog() {
        if (publicLinkDialog != null) {
            publicLinkDialog.dismiss();
        }
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning before the presenter exists leaves joinPresenter null, which the later null
        // checks rely on.
        if (ScreenUtils.isNetworkUnreachable(this)) {
            ToastUtils.showText(getResources().getString(R.string.network_is_unreachable), Toast.LENGTH_LONG);
            finish();
            return;
        }
        final Bundle extras = getIntent().getExtras();
        // With no extras, no presenter is created and the screen stays open with nothing started.
        if (extras != null) {
            final String schemeStr = extras.getString("scheme");
            joinPresenter = new ApplyJoinPresenter(this);
            joinPresenter.start(schemeStr);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a dialog from outliving its activity window.
        if (publicLinkDialog != null) {
            publicLinkDialog.dismiss();
        }
        if (joinLoadingDialog != null) {
            joinLoadingDialog.dismiss();
        }

        // Nulling after destroy makes a late onJoinCancelled skip the presenter and only finish.
        if (joinPresenter != null) {
            joinPresenter.destroy();
            joinPresenter = null;
        }
    }

    @Override
    public void onJoinCancelled() {
        if (joinPresenter != null) {
            joinPresenter.cancel();
        }
        finish();
    }

    @Override
    public void onJoinSuccess(String shareKey, String shardId) {
        openSharedNote(shareKey, shardId);
    }

    @Override
    public void onJoinComplete(String shareKey, String shardId) {
        openSharedNote(shareKey, shardId);
    }

    public void showJoinLoadingDialog() {
        // Passes this activity both as context and as the dialog's callback argument.
        joinLoadingDialog = DialogHelper.createLoadingDialog(this, getResources().getString(R.string.loading_apply_join), this);
        joinLoadingDialog.show();
    }

    public void showJoinTipsDialog() {
        // Closes the loading dialog first so it doesn't sit under the tips dialog.
        if (joinLoadingDialog != null) {
            joinLoadingDialog.dismiss();
        }
        // Handed to createTipsDialog; whenever the helper runs it, the screen finishes.
        Runnable dismissListener = new Runnable() {
            @Override
            public void run() {
                finish();
            }
        };
        DialogHelper.createTipsDialog(this, getResources().getString(R.string.dialog_apply_tips_title)
                , getResources().getString(R.string.dialog_apply_tips_message), getResources().getString(R.string.dialog_apply_tips_btn_ok),
                "", this, dismissListener, null).show();
    }

    public void showPublicLinkDialog() {
        publicLinkDialog = DialogHelper.createLoadingDialog(this, getResources().getString(R.string.loading_fetching_public_link_privilege), this);
        publicLinkDialog.show();
    }
}
