/*
 * Shows the internal-build notice at most once, by checking and then setting its message state in
 * MessageManager before the dialog activity opens.
 */
package com.evernote.messages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evernote.ui.dialog.MaterialDialogActivity;
import com.evernote.util.ServiceLocator;
import com.obnevio.eldaren.R;

/**
 * Tells the people running an internal build, once, that it is one.
 */
public class EvernoteEmployeeDialogActivity extends MaterialDialogActivity {

    /**
     * Opens the dialog on an internal build that hasn't shown it yet.
     */
    public static void maybeShowDialog(Activity activity) {
        // Proceeds only on an internal build whose notice state is still NOT_SHOWN; every other
        // state returns.
        if (!ServiceLocator.features().isInternalBuild()
                || MessageManager.getInstance().getState(MessageType.MessageKey.EMPLOYEE_DIALOG) != MessageType.CardState.NOT_SHOWN) {
            return;
        }
        // The state is marked SHOWN before the activity starts, so a second call made right after
        // this one returns early.
        MessageManager.getInstance().setState(MessageType.MessageKey.EMPLOYEE_DIALOG, MessageType.CardState.SHOWN, false);
        activity.startActivity(new Intent(activity, EvernoteEmployeeDialogActivity.class));
    }

    @Override
    public MessageType.MessageKey getMessageId() {
        return MessageType.MessageKey.EMPLOYEE_DIALOG;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showTitleRes(R.string.employee_dialog_title);
        showMessageRes(R.string.employee_dialog_body);
        setPositiveButtonRes(R.string.got_it, new DismissClickListener());
    }
}
