/*
 * Shows the outcome of a storage migration as a dialog and writes back a follow-up migration
 * status when the dialog is dismissed. StorageMigrationProducer uses StorageMigrationJob's status
 * to decide whether the dialog applies, then launches this activity. While the activity is started
 * it listens for status changes and rebuilds its title, message and buttons in updateUI. Each of
 * the four "_NOTIFY" statuses has its own content, and dismissDialog moves that status to its
 * non-notify counterpart with a compare-and-set, which wantToShow no longer accepts. Any other
 * status, or null, closes the dialog at once.
 */
package com.evernote.messages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.EnumSet;

import com.evernote.client.AbstractAccount;
import com.evernote.client.StorageMigrationJob;
import com.evernote.ui.WebActivity;
import com.evernote.ui.dialog.MaterialDialogActivity;
import com.obnevio.eldaren.R;

import logging.TaggedLogger;

public class StorageMigrationDialogActivity extends MaterialDialogActivity {

    protected static final TaggedLogger log = TaggedLogger.forClass(StorageMigrationDialogActivity.class);

    /**
     * The status the current content was built for, which dismissDialog reads to pick the
     * follow-up status; it stays null until updateUI reaches one of the four shown cases.
     */
    private StorageMigrationJob.MigrationStatus migrationStatus;

    public static class StorageMigrationProducer implements DialogProducer {
        // Reading chosen: the outcome shows on the main screen and when coming back to it, not at sign-up or after a note.
        private final EnumSet<ShowOrigin> acceptedKinds = EnumSet.of(ShowOrigin.MAIN_ACTIVITY, ShowOrigin.ACTIVITY_RESULT);

        @Override
        public void updateStatus(MessageManager messageManager, AbstractAccount account, MessageType.CardRef card, Context context) {
            // A null status leaves the message state as it is.
            StorageMigrationJob.MigrationStatus migrationStatus = StorageMigrationJob.getStatus();

            if (migrationStatus == null) {
                return;
            }

            switch (migrationStatus) {
                // If the status is one of these, we don't need to show anything ever again.
                case MIGRATION_STATUS_DISABLED:
                case MIGRATION_STATUS_DONE:
                    // Both branches write the STORAGE_MIGRATION_DIALOG key through the singleton,
                    // not through the card or messageManager passed in.
                    MessageManager.getInstance().setState(MessageType.MessageKey.STORAGE_MIGRATION_DIALOG, MessageType.CardState.DISMISSED_FOREVER, false);
                    break;
                default:
                    // otherwise, not seen is fine.
                    MessageManager.getInstance().setState(MessageType.MessageKey.STORAGE_MIGRATION_DIALOG, MessageType.CardState.NOT_SHOWN, false);
                    break;
            }

        }

        @Override
        public boolean wantToShow(Context context, AbstractAccount account, ShowOrigin kind) {
            if (!acceptedKinds.contains(kind)) {
                return false;
            }

            final StorageMigrationJob.MigrationStatus migrationStatus = StorageMigrationJob.getStatus();

            // Only the four NOTIFY statuses return true, the same four that updateUI renders; any
            // other status, including null, gives false.
            return (
                    migrationStatus != null
                            && (migrationStatus == StorageMigrationJob.MigrationStatus.MIGRATION_STATUS_UNREJECTED_NOTIFY
                            || migrationStatus == StorageMigrationJob.MigrationStatus.MIGRATION_STATUS_REJECTED_DIRTY_NOTIFY
                            || migrationStatus == StorageMigrationJob.MigrationStatus.MIGRATION_STATUS_REJECTED_NOTIFY
                            || migrationStatus == StorageMigrationJob.MigrationStatus.MIGRATION_STATUS_RESYNC_IN_PROGRESS_NOTIFY)
            );
        }

        public boolean showDialog(Context context, AbstractAccount account, MessageType.MessageKey.Details details) {
            Intent intent = new Intent(context, StorageMigrationDialogActivity.class);
            // NEW_TASK is added because context need not be an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        }
    }

    /**
     * Registered in onStart and removed in onStop, so changes that arrive while the activity is
     * stopped appear only when the next onStart calls updateUI.
     */
    protected StorageMigrationJob.StatusListener stateListener = new StorageMigrationJob.StatusListener() {

        @Override
        public void onStatusChanged(StorageMigrationJob.MigrationStatus oldVal, StorageMigrationJob.MigrationStatus newVal) {
            // name() is called on both values, so this listener needs non-null old and new
            // statuses.
            log.debugWithThrowable("Memory State Preference Changed" + " old: " + oldVal.name() + " new: " + newVal.name(), null);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateUI();
                }
            });
        }

    };

    @Override
    public MessageType.MessageKey getMessageId() {
        return MessageType.MessageKey.STORAGE_MIGRATION_DIALOG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        log.infoWithThrowable("onNewIntent", null);
        // When the activity is relaunched while it still exists, the status is read again instead
        // of keeping the earlier content.
        updateUI();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The listener is added before the first updateUI, so a change that lands between the two
        // still causes a refresh.
        StorageMigrationJob.addStatusListener(stateListener);
        updateUI();
    }

    @Override
    protected void onStop() {
        super.onStop();
        StorageMigrationJob.removeStatusListener(stateListener);
    }

    protected void updateUI() {
        resetViews();
        final StorageMigrationJob.MigrationStatus migrationStatus = StorageMigrationJob.getStatus();
        log.debugWithThrowable("updateUI status: " + ((migrationStatus == null) ? null : migrationStatus.name()), null);

        if (migrationStatus == null) {
            // At this point the field still holds the previously shown status, if any, so
            // dismissDialog can still advance that status.
            dismissDialog();
            return;
        }

        switch (migrationStatus) {
            case MIGRATION_STATUS_REJECTED_DIRTY_NOTIFY:
                setTitleRes(R.string.sync_required_title);
                showMessageRes(R.string.sync_required_message);
                setPositiveButtonRes(R.string.sync_now, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is dismissed before syncNow, so REJECTED_DIRTY_NOTIFY is
                        // first moved to REJECTED_DIRTY.
                        dismissDialog();
                        StorageMigrationJob.syncNow();
                    }
                });
                setNegativeButtonRes(R.string.try_again_later, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissDialog();
                    }
                });
                StorageMigrationJob.trackDialogEvent("dialog_sync_required");
                break;

            case MIGRATION_STATUS_UNREJECTED_NOTIFY:
                setTitleRes(R.string.checking_memory_success_title);
                showMessageRes(R.string.checking_memory_success_message);
                setPositiveButtonRes(R.string.got_it, new DismissClickListener());
                StorageMigrationJob.trackDialogEvent("dialog_success");
                break;

            case MIGRATION_STATUS_REJECTED_NOTIFY:
                setTitleRes(R.string.could_not_move_title);
                showMessageRes(R.string.could_not_move_message);
                setPositiveButtonRes(R.string.learn_more, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the learn-more page, then dismisses, which moves REJECTED_NOTIFY
                        // to REJECTED.
                        startActivity(WebActivity.createIntent(StorageMigrationDialogActivity.this, StorageMigrationJob.getLearnMoreUri()));
                        dismissDialog();
                    }
                });
                setNegativeButtonRes(R.string.dismiss, new DismissClickListener());
                StorageMigrationJob.trackDialogEvent("dialog_rejected");
                break;

            case MIGRATION_STATUS_RESYNC_IN_PROGRESS_NOTIFY:
                setTitleRes(R.string.could_not_move_title);
                showMessageRes(R.string.could_not_move_sync_interrupted_message);
                setPositiveButtonRes(R.string.learn_more, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(WebActivity.createIntent(StorageMigrationDialogActivity.this, StorageMigrationJob.getLearnMoreUri()));
                        dismissDialog();
                    }
                });
                setNegativeButtonRes(R.string.dismiss, new MaterialDialogActivity.DismissClickListener());
                StorageMigrationJob.trackDialogEvent("dialog_resync_in_progress");
                break;

            default:
                // In other states, this dialog should not be present.
                log.infoWithThrowable("Not in a state where we should show the storage migration dialog, finishing", null);
                // Returns before the field is assigned, so the field keeps the last status that
                // was shown.
                dismissDialog();
                return;
        }
        // Stored only after the content is set, so dismissDialog maps the status that is on
        // screen.
        this.migrationStatus = migrationStatus;
    }

    @Override
    protected void dismissDialog() {
        if (migrationStatus != null) {
            StorageMigrationJob.MigrationStatus dismissStatus = null;
            switch (migrationStatus) {
                case MIGRATION_STATUS_REJECTED_DIRTY_NOTIFY:
                    dismissStatus = StorageMigrationJob.MigrationStatus.MIGRATION_STATUS_REJECTED_DIRTY;
                    break;

                case MIGRATION_STATUS_UNREJECTED_NOTIFY:
                    dismissStatus = StorageMigrationJob.MigrationStatus.MIGRATION_STATUS_MANUAL_READY;
                    break;

                case MIGRATION_STATUS_REJECTED_NOTIFY:
                    dismissStatus = StorageMigrationJob.MigrationStatus.MIGRATION_STATUS_REJECTED;
                    break;

                case MIGRATION_STATUS_RESYNC_IN_PROGRESS_NOTIFY:
                    dismissStatus = StorageMigrationJob.MigrationStatus.MIGRATION_STATUS_RESYNC_IN_PROGRESS;
                    break;

                default:
                    break;
            }

            if (dismissStatus != null) {
                // The change applies only if the job's status still equals the displayed one; if
                // the status moved in the meantime, the newer value is kept. Example:
                // UNREJECTED_NOTIFY is shown, and on dismiss it becomes MANUAL_READY.
                StorageMigrationJob.compareAndSetStatus(migrationStatus, dismissStatus);
            }

        }

        super.dismissDialog();
        // After every dismissal the message state returns to NOT_SHOWN, the same state
        // updateStatus writes for statuses that are neither done nor disabled.
        MessageManager.getInstance().setState(MessageType.MessageKey.STORAGE_MIGRATION_DIALOG, MessageType.CardState.NOT_SHOWN, false);
    }
}
