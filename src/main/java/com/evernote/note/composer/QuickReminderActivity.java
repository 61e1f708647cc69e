/*
 * Small dialog-style screen that creates a reminder note from a title, a due date and a notebook.
 * The auto-saving base class drives persistence. createPreferenceStore snapshots the title, due
 * date and a task-order timestamp under the keys from getPreferenceKeys, and
 * reloadFromPreferenceStore puts the title and date back into the views. onCreate wires the views.
 * The OK button stays disabled until the title has text, and the date row opens a picker whose
 * result comes back through onActivityResult with request code 1. Saving goes through saveNote
 * from the OK button or the keyboard action.
 */
package com.evernote.note.composer;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evernote.Evernote;
import com.evernote.messages.MessageManager;
import com.evernote.preferences.PreferenceKey;
import com.evernote.preferences.PreferenceStore;
import com.evernote.ui.AutoSavingNoteActivity;
import com.evernote.ui.datetimepicker.DateTimePickerActivity;
import com.evernote.util.ActivityTracker;
import com.evernote.util.ServiceLocator;
import com.evernote.util.IntentHelper;
import com.evernote.util.StringUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.eldaren.R;

import java.util.Objects;

import logging.TaggedLogger;

public class QuickReminderActivity extends AutoSavingNoteActivity {

    protected static final TaggedLogger LOG = TaggedLogger.forClass(QuickReminderActivity.class);

    /**
     * Both colours are read once from app resources when the class loads; setReminderDate uses
     * them to show whether a date is set.
     */
    protected static int blackColor;
    private static int greenColor;
    protected TextView reminderDatePicker;
    protected long reminderDate;
    protected TextView notebookSelector;
    private ImageView notebookIcon;
    private View notebookContainer;
    protected EditText titleEdit;
    protected Button okButton;
    
    static {
        Resources res = Evernote.getAppContext().getResources();
        greenColor  = res.getColor(R.color.quick_reminder_green);
        blackColor  = res.getColor(R.color.quick_reminder_black);
    }

    @Override
    protected void reloadFromPreferenceStore(PreferenceStore preferenceStore) {
        titleEdit.setText(preferenceStore.getString(PreferenceKey.TITLE, ""));
        setReminderDate(preferenceStore.getLong(PreferenceKey.REMINDER_DUE_DATE, 0L));
    }

    /**
     * A date of 0 means no reminder date: the picker text turns black. Any other value turns it
     * green.
     */
    protected void setReminderDate(long reminderDate) {
        this.reminderDate = reminderDate;
        if (reminderDate == 0) {
            reminderDatePicker.setTextColor(blackColor);
        } else {
            reminderDatePicker.setTextColor(greenColor);
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.shrink_fade_out_center);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one the date-picker click uses below. A cancelled pick leaves the
        // current date unchanged.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                setReminderDate(data.getLongExtra("EXTRA_RESULT_DATE", 0L));
                LOG.debugWithThrowable("QuickReminderActivity:quick reminder date = " + reminderDate, null);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    } 
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LOG.debugWithThrowable("QuickReminderActivity:onCreate()", null);
        super.onCreate(savedInstanceState);

        Intent i = getIntent();
        // The account switch is handled before the null-intent check, so it receives whatever
        // getIntent returned.
        IntentHelper.handleAccountSwitch(i, this);
        if (i == null) {
            LOG.errorWithThrowable("QuickReminderActivity:intent is null", null);
            ToastUtils.showWithGravity(R.string.operation_failed, 1, 0);
            finish();
            return;
        }

        // Looked up before the rest so setReminderDate can colour it once
        // reloadFromPreferenceStore runs.
        reminderDatePicker = (TextView) findViewById(R.id.reminder_date_picker);

        // Lets the reminder dialog appear over the lock screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        if(savedInstanceState==null){
            MessageManager messageManager = MessageManager.getInstance();
            getAccount();
            Objects.requireNonNull(messageManager);
        }

        if(ActivityTracker.isInMultiWindow(this)){
            // Allowing focus in multi-window mode
            View rootView = findViewById(R.id.root);
            if (rootView != null) {
                rootView.setFocusableInTouchMode(true);
            }
        }

        Button reminderCancel = (Button) findViewById(R.id.reminder_cancel);
        reminderCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelNote();
            }
        });

        okButton = (Button) findViewById(R.id.reminder_ok);
        // Starts disabled; the watcher below enables it as soon as the title has any character,
        // spaces included.
        okButton.setEnabled(false);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // add the reminder
                saveNote();
                // stats
                ServiceLocator.tracker().trackEvent("note-remindered", "note-remindered_entry_source", "skittle");
            }
        });

        titleEdit = (EditText)findViewById(R.id.reminder_title);
        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    okButton.setEnabled(false);
                } else {
                    okButton.setEnabled(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        titleEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Unlike the OK button, this path saves only when the trimmed title is non-empty,
                // so a whitespace-only title is not saved here. Returning true consumes the
                // action.
                try {
                    LOG.debugWithThrowable("====== AutoSave ----- onEditorAction   actionId=" + actionId, null);
                    if (!TextUtils.isEmpty(v.getText().toString().trim())) {
                        // add the reminder
                        saveNote();
                    }
                } catch (Exception e) {
                    LOG.error("QuickReminderActivity:" , e);
                }
                return true;
            }
        });

        String defTitle = null;
        if (!TextUtils.isEmpty(defTitle)) {
            titleEdit.setText(defTitle);
        }

        reminderDatePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent dateIntent = new Intent(QuickReminderActivity.this, DateTimePickerActivity.class);
                    // The current date is passed only when one is set, so the picker opens on its
                    // own default otherwise.
                    if (reminderDate != 0) {
                        dateIntent.putExtra("EXTRA_DATE", reminderDate);
                    }
                startActivityForResult(dateIntent, 1);
            }
        });

        notebookSelector = (TextView) findViewById(R.id.nb_selector);
        notebookIcon = (ImageView) findViewById(R.id.nb_icon);
        notebookContainer = findViewById(R.id.nb_selector_container);
        // With a velviTraGuid set, the notebook selector is hidden, but its click listener is
        // still attached.
        if (!StringUtils.isEmptyText(velviTraGuid)) {
            notebookContainer.setVisibility(View.GONE);
        }
        notebookContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickNotebook();
            }
        });
        
        // A notebook already chosen (name and guid both set) is shown directly; otherwise the
        // default notebook is loaded.
        if (notebookGuid != null && notebookName != null) {
            notebookSelector.setText(notebookName);
        } else {
            loadDefaultNotebook();
        }

        LOG.debugWithThrowable("QuickReminderActivity:init done", null);
    }

    @Override
    protected PreferenceKey[] getPreferenceKeys() {
        // These keys match the three values createPreferenceStore writes and
        // reloadFromPreferenceStore reads back.
        return new PreferenceKey[]{
                PreferenceKey.TITLE,
                PreferenceKey.REMINDER_DUE_DATE,
                PreferenceKey.REMINDER_TASK_ORDER
        };
    }

    @Override
    protected PreferenceStore createPreferenceStore() {
        PreferenceStore preferenceStore = new PreferenceStore();
        if (titleEdit != null) {
            preferenceStore.putString(PreferenceKey.TITLE, titleEdit.getText().toString());
        }
        preferenceStore.putLong(PreferenceKey.REMINDER_DUE_DATE, reminderDate);
        // Stamped with the current time on every snapshot, so each save carries a fresh order
        // value.
        preferenceStore.putLong(PreferenceKey.REMINDER_TASK_ORDER, System.currentTimeMillis());
        return preferenceStore;
    }

    @Override
    protected boolean isNoteEmpty() {
        // Empty only when both the title is blank and no date is set; either one alone makes the
        // note worth saving.
        return (titleEdit == null || titleEdit.getText().length() == 0) && (reminderDate == 0);
    }

    @Override
    protected void updateNotebookViews() {
        // A null name clears the label instead of showing stale text.
        notebookIcon.setImageResource(isSpaceNotebook ? R.drawable.vd_and_nav_spaces : R.drawable.vd_ic_notebook);
        notebookSelector.setText(notebookName != null ? notebookName : "");
    }

    @Override
    protected boolean isAutoSaveEnabled() {
        return true;
    }
    
    @Override
    public String getGAName() {
        return "QuickReminderActivity";
    }
    
    @Override
    protected int getLayoutId() {
        return R.layout.quick_reminder_layout;
    }

}
