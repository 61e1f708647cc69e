/*
 * Variant of the quick reminder screen that keeps its inputs across recreation.
 * onSaveInstanceState writes the date, the title, and the notebook and space selection into the
 * bundle. onCreate restores them after the parent has built the views. Strings are written only
 * when present and read back with null defaults.
 */
package com.evernote.note.composer;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.evernote.util.ToastUtils;
import com.obnevio.eldaren.R;

import logging.TaggedLogger;

public class ReminderDialogActivity extends QuickReminderActivity {

    protected static final TaggedLogger LOG6 = TaggedLogger.forClass(ReminderDialogActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LOG6.debugWithThrowable("ReminderDialogActivity:onCreate()", null);
        // The parent creates titleEdit and reminderDatePicker, so restoring must come after this
        // call.
        super.onCreate(savedInstanceState);

        // If the parent already finished because the intent was null, this repeats the error toast
        // and finish.
        Intent i = getIntent();
        if (i == null) {
            LOG6.errorWithThrowable("ReminderDialogActivity:intent is null", null);
            ToastUtils.showWithGravity(R.string.operation_failed, 1, 0);
            finish();
            return;
        }

        if (savedInstanceState != null) {
            // Restored values overwrite what the parent's onCreate set up, including any notebook
            // it loaded as default.
            setReminderDate(savedInstanceState.getLong(SI_REMINDER_DATE, 0L));
            titleEdit.setText(savedInstanceState.getString(SI_REMINDER_TEXT));
            notebookGuid = savedInstanceState.getString(SI_REMINDER_NB_GUID, null);
            notebookName = savedInstanceState.getString(SI_REMINDER_NB_NAME, null);
            isLinkedNotebook = savedInstanceState.getBoolean(SI_REMINDER_NB_IS_LINKED, false);
            pickInBusiness = savedInstanceState.getBoolean(SI_PICK_IN_BUSINESS, false);
            velviTraGuid = savedInstanceState.getString(SI_CO_SPACE_GUID, null);
            velviTraNotebookGuid = savedInstanceState.getString(SI_CO_SPACE_NOTEBOOK_GUID, null);
        }

        LOG6.debugWithThrowable("ReminderDialogActivity:init done", null);
    }

    private static final String SI_REMINDER_DATE          = "SI_REMINDER_DATE";
    private static final String SI_REMINDER_TEXT          = "SI_REMINDER_TEXT";
    private static final String SI_REMINDER_NB_GUID       = "SI_REMINDER_NB_GUID";
    private static final String SI_REMINDER_NB_NAME       = "SI_REMINDER_NB_NAME";
    private static final String SI_CO_SPACE_GUID          = "SI_CO_SPACE_GUID";
    private static final String SI_CO_SPACE_NOTEBOOK_GUID = "SI_CO_SPACE_NOTEBOOK_GUID";
    private static final String SI_REMINDER_NB_IS_LINKED  = "SI_REMINDER_NB_IS_LINKED";
    private static final String SI_PICK_IN_BUSINESS       = "SI_PICK_IN_BUSINESS";

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save user changes to the contents
        // Save reminder date
        outState.putLong(SI_REMINDER_DATE, reminderDate);
        // An empty title is not written, so on restore getString returns null for this key.
        String text = titleEdit.getText().toString();
        if (!TextUtils.isEmpty(text)) {
            outState.putString(SI_REMINDER_TEXT, text);
        }
        // Save the intermediate state of the notebook selection
        if (notebookGuid != null) {
            outState.putString(SI_REMINDER_NB_GUID, notebookGuid);
        }
        if (notebookName != null) {
            outState.putString(SI_REMINDER_NB_NAME, notebookName);
        }
        if (velviTraGuid != null) {
            outState.putString(SI_CO_SPACE_GUID, velviTraGuid);
        }
        if (velviTraNotebookGuid != null) {
            outState.putString(SI_CO_SPACE_NOTEBOOK_GUID, velviTraNotebookGuid);
        }
        outState.putBoolean(SI_REMINDER_NB_IS_LINKED, isLinkedNotebook);
        outState.putBoolean(SI_PICK_IN_BUSINESS, pickInBusiness);
    }

    @Override
    public String getGAName() {
        return "ReminderDialogActivity";
    }

}
