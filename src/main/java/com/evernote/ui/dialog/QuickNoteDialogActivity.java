/*
 * Quick note dialog built on the auto-saving note activity. onCreate checks the account, binds the
 * title and content editors, the buttons and the account picker, and wires small listener classes
 * that call back into this activity. Title and content go to and from a PreferenceStore through
 * the overridden store hooks. The positive button is enabled only while either field has text. A
 * successful result for request code 1003 applies the account adapter's pending position.
 */
package com.evernote.ui.dialog;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;

import com.evernote.ui.helper.ScreenUtils;
import com.evernote.Pref;
import com.evernote.android.font.FontType;
import com.evernote.client.AbstractAccount;
import com.evernote.client.tracker.Tracker;
import com.evernote.preferences.PreferenceKey;
import com.evernote.preferences.PreferenceStore;
import com.evernote.ui.AutoSavingNoteActivity;
import com.evernote.util.ActivityTracker;
import com.evernote.util.EditTextUtils;
import com.evernote.util.ServiceLocator;
import com.obnevio.eldaren.R;

import logging.TaggedLogger;

public class QuickNoteDialogActivity extends AutoSavingNoteActivity implements TextWatcher {
    protected static final TaggedLogger logger = TaggedLogger.forName("QuickNoteDialogActivity");

    static {
        ScreenUtils.ensureInitialized();
    }

    private LinearLayout containerLayout;
    /**
     * Package-visible because QuickNoteTouchListener reads it to switch the scroll view's touch
     * interception.
     */
    ScrollView scrollView;
    private EditText titleEdit;
    /**
     * Protected so that QuickNoteEditorActionListener can move focus to it.
     */
    protected EditText contentEdit;
    private Button positiveButton, negativeButton;
    Spinner accountSpinner;
    com.evernote.widget.AccountSpinnerAdapter accountSpinnerAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.quick_note_dialog_layout;
    }

    @Override
    protected void setupToolbar() {
    }

    @Override
    protected PreferenceKey[] getPreferenceKeys() {
        // Title and content are the only persisted keys. They must match createPreferenceStore and
        // reloadFromPreferenceStore.
        return new PreferenceKey[]{
                PreferenceKey.TITLE,
                PreferenceKey.CONTENT
        };
    }

    @Override
    protected PreferenceStore createPreferenceStore() {
        PreferenceStore ret = new PreferenceStore();
        if (titleEdit != null) {
            ret.putString(PreferenceKey.TITLE, titleEdit.getText().toString());
        }
        if (contentEdit != null) {
            ret.putString(PreferenceKey.CONTENT, contentEdit.getText().toString());
        }
        return ret;
    }

    @Override
    protected void reloadFromPreferenceStore(PreferenceStore ps) {
        // Missing keys read as empty strings.
        String persistTitle = ps.getString(PreferenceKey.TITLE, "");
        String persistContent = ps.getString(PreferenceKey.CONTENT, "");
        // Focus is left alone in multi-window mode. Otherwise a draft with content but no title
        // focuses the title, and every other case, an empty draft included, focuses the content.
        if (!ActivityTracker.isInMultiWindow(this)) {
            if (TextUtils.isEmpty(persistTitle) && !TextUtils.isEmpty(persistContent)) {
                titleEdit.requestFocus();
            } else {
                contentEdit.requestFocus();
            }
        }
        EditTextUtils.setTextAndSelectToEnd(titleEdit, persistTitle);
        EditTextUtils.setTextAndSelectToEnd(contentEdit, persistContent);
    }

    protected final boolean isQuickNoteWidgetIntent(final Intent intent) {
        // Only this exact action string marks a launch from the notification widget; a null intent
        // counts as not.
        return intent != null && "ACTION_START_QUICKNOTE_FROM_NOTIFICATION_WIDGET".equals(intent.getAction());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();

        // Checked before any view lookup. Finishing here leaves the view fields null, which
        // isNoteEmpty and createPreferenceStore allow for.
        if (!getAccount().isReadyToSync()) {
            logger.errorWithThrowable("Current account not signed in", null);
            finish();
            return;
        }

        // Tracked only on a fresh launch, not when the activity is recreated from saved state.
        if (savedInstanceState == null) {
            if (isQuickNoteWidgetIntent(intent)) {
                Tracker.trackEvent("notification", "quick_note_widget", "opened", 0);
            }
        }

        containerLayout = (LinearLayout) findViewById(R.id.date_picker_dialog);
        scrollView = (ScrollView) findViewById(R.id.scrollview);

        scrollView.setVisibility(View.VISIBLE);

        titleEdit = (EditText) findViewById(R.id.title);
        contentEdit = (EditText) findViewById(com.bun.miitmdid.R.id.message);
        positiveButton = (Button) findViewById(R.id.positiveButton);
        negativeButton = (Button) findViewById(R.id.negativeButton);
        accountSpinner = (Spinner) findViewById(R.id.account_spinner);

        // The four layouts give separate item rows and dropdown rows for personal and business
        // accounts.
        accountSpinnerAdapter = new com.evernote.widget.AccountSpinnerAdapter(this, ServiceLocator.accountManager().getAccounts(false),
                R.layout.account_spinner_item_personal_quick_note, R.layout.account_spinner_item_personal_dropdown,
                R.layout.account_spinner_item_business_quick_note, R.layout.account_spinner_item_business_dropdown);
        accountSpinner.setAdapter(accountSpinnerAdapter);

        // Lets the title wrap onto any number of lines instead of scrolling sideways.
        titleEdit.setHorizontallyScrolling(false);
        titleEdit.setMaxLines(Integer.MAX_VALUE);

        Typeface roboMediumTypeface = FontType.ROBOTO_MEDIUM.getTypeface(this);

        positiveButton.setTypeface(roboMediumTypeface);
        negativeButton.setTypeface(roboMediumTypeface);

        // Preselects the account stored in the quick note preference, at the position the adapter
        // reports for it.
        AbstractAccount account = ServiceLocator.accountManager().getAccount(Pref.QUICK_NOTE_ACCOUNT.value());
        accountSpinner.setSelection(accountSpinnerAdapter.getPositionOf(account));

        // Setting hints
        final String titleHint = intent.getStringExtra("EXTRA_TITLE_HINT");
        if (titleHint != null) {
            titleEdit.setHint(titleHint);
        }
        final String textHint = intent.getStringExtra("EXTRA_TEXT_HINT");
        if (textHint != null) {
            contentEdit.setHint(textHint);
        }

        // The spinner is shown only for a widget launch with more than one account. The sync-ready
        // test always holds here, because onCreate returned earlier otherwise.
        accountSpinner.setVisibility(isQuickNoteWidgetIntent(intent) && getAccount().isReadyToSync() && ServiceLocator.accountManager().hasMultipleAccounts() ? View.VISIBLE : View.GONE);

        // Both editors report to afterTextChanged, which keeps the positive button in step with
        // isNoteEmpty.
        titleEdit.addTextChangedListener(this);
        contentEdit.addTextChangedListener(this);
        // Lets the content editor scroll itself inside the outer scroll view.
        contentEdit.setOnTouchListener(new QuickNoteTouchListener(this));
        titleEdit.setOnEditorActionListener(new QuickNoteEditorActionListener(this));
        positiveButton.setOnClickListener(new QuickNotePositiveClickListener(this));
        negativeButton.setOnClickListener(new QuickNoteNegativeClickListener(this));
        accountSpinner.setOnItemSelectedListener(new QuickNoteAccountSelectedListener(this));
    }

    @Override
    public String getGAName() {
        return "QuickNoteDialogActivity";
    }

    @Override
    protected boolean isNoteEmpty() {
        // Empty only when both fields are empty or unbound; one character in either field makes
        // the note non-empty.
        return (titleEdit == null || titleEdit.getText().length() == 0) && (contentEdit == null || contentEdit.getText().length() == 0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        positiveButton.setEnabled(!isNoteEmpty());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful result selects the adapter's pending position only if it is in range; for
        // example, 2 works with 3 items, while -1 or 3 leave the selection unchanged. Other
        // results go to the base class.
        if (requestCode == 1003 && resultCode == RESULT_OK) {
            int position = accountSpinnerAdapter.getPendingPosition();
            if (position >= 0 && position < accountSpinnerAdapter.getCount()) {
                accountSpinner.setSelection(position);
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the side margins, the minimum height and the content's maximum height from
        // dimension resources, which can differ per configuration. The null checks cover an early
        // finish.
        if (containerLayout != null) {
            int margin = (int) getResources().getDimension(R.dimen.quick_note_widget_sides_margin);
            int minHeight = (int) getResources().getDimension(R.dimen.quick_note_widget_min_dlg_height);

            // The cast requires the container's parent to be a FrameLayout.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) containerLayout.getLayoutParams();
            layoutParams.leftMargin = margin;
            layoutParams.rightMargin = margin;

            containerLayout.setLayoutParams(layoutParams);
            containerLayout.setMinimumHeight(minHeight);
        }

        if (contentEdit != null) {
            int height = (int) getResources().getDimension(R.dimen.quick_note_widget_max_text_height);
            contentEdit.setMaxHeight(height);
        }
    }
}
