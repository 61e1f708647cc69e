/*
 * Receives shared content and decides whether it can be clipped as a web page. It clips when the
 * shared text is a URL, or is short text containing one; otherwise it opens a plain new-note
 * editor. An intent naming an existing note is clipped straight into that note. Otherwise a
 * QuickSendFragment is shown, possibly after a default notebook picker returns with request code
 * 2. The fragment's onResult either opens a new note or starts a single WebClipTask. Package
 * preferences carry the launch count, the last checkbox choice and the last notebook across
 * launches.
 */
package com.evernote.clipper;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.Toast;

import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.PreferenceHelper;
import com.evernote.client.AbstractAccount;
import com.evernote.client.AccountUtils;
import com.evernote.client.tracker.Tracker;
import com.evernote.help.TutorialCards;
import com.evernote.messages.HvaCards;
import com.evernote.note.composer.DriveLinker;
import com.evernote.note.composer.NewNoteAloneActivity;
import com.evernote.note.composer.QuickSendFragment;
import com.evernote.ui.DefaultBusinessNotebookActivity;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.util.ServiceLocator;
import com.evernote.util.Features;
import com.evernote.util.SyncUtils;
import com.evernote.util.TimeUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.eldaren.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import logging.TaggedLogger;

public class ClipActivity extends EvernoteFragmentActivity implements QuickSendFragment.ResultCallback {

    protected static final TaggedLogger LOG = TaggedLogger.forName("ClipActivity");

    protected Intent shareIntent;
    protected String shareSubject;
    protected String shareUrl;
    /**
     * Set once a clip starts, so a repeated onResult on the same activity cannot start a second
     * clip.
     */
    private boolean clipInProgress;
    /**
     * Holds one hour in milliseconds, used as the window for the follow-up dialog check in
     * onResult.
     */
    private long lastDayStamp;

    private SharedPreferences prefs;

    /**
     * Uses the application-wide context, because an activity's own context is not attached while
     * its constructor runs.
     */
    public ClipActivity() {
        prefs = PreferenceHelper.getPackagePreferences(Evernote.getAppContext());
    }

    /**
     * Copies the incoming intent so the shared extras reach the editor. setFlags(0) drops flags
     * carried over from the share intent. Linked and personal notebooks use different extra keys.
     * The tag list is passed as an ArrayList, copied if needed, because putExtra takes an
     * ArrayList of strings. Request code 1 makes onActivityResult finish this activity once the
     * editor returns.
     */
    private void startNewNote(Intent intent, QuickSendFragment.NotebookInfo notebook, List<String> tagList) {
        Intent newNoteIntent = new Intent(intent);
        newNoteIntent.setClass(this, NewNoteAloneActivity.class);
        newNoteIntent.setFlags(0);
        if (notebook != null) {
            if (notebook.isLinked()) {
                newNoteIntent.putExtra("LINKED_NOTEBOOK_GUID", notebook.getGuid());
            } else {
                newNoteIntent.putExtra("NOTEBOOK_GUID", notebook.getGuid());
            }
        }
        if (tagList != null && !tagList.isEmpty()) {
            if (tagList instanceof ArrayList<?>) {
                newNoteIntent.putExtra("TAG_NAME_LIST", (ArrayList<String>) tagList);
            } else {
                newNoteIntent.putExtra("TAG_NAME_LIST", new ArrayList<String>(tagList));
            }
        }
        startActivityForResult(newNoteIntent, 1);
    }

    private void showQuickSend(String startingNotebookGuid) {

        // The count is incremented and saved on every launch. A stored 2 becomes 3 and shows the
        // education screen; later launches never show it again.
        int launchCount = prefs.getInt("CLIPPER_LAUNCH_COUNT", 0);
        launchCount++;
        boolean isCheckedByDefault = prefs.getBoolean("lastShareClipped", true);
        prefs.edit().putInt("CLIPPER_LAUNCH_COUNT", launchCount).apply();
        boolean clipCheckboxEnabled = ServiceLocator.features().isFeatureAvailableForAccount(Features.Feature.WEB_CLIPPER, getAccount());
        // The checkbox starts checked only when the account has the web clipper feature and the
        // last saved choice was checked. With no saved choice, it defaults to checked.
        isCheckedByDefault = clipCheckboxEnabled && isCheckedByDefault;

        // build the arguments for the fragment
        QuickSendFragment.ArgsBuilder argsBuilder = new QuickSendFragment.ArgsBuilder();

        // if this is the third time the activity is launched, add the stuff for the education screen
        if (launchCount == 3) {
            argsBuilder.setEducation(getString(R.string.clipper_education_title), getString(R.string.clipper_education_text));
            Tracker.trackEventWithValue("web_clipper", "clip_button", "open_clip_menu", 0L);
            Tracker.trackPageView("/webclipper_menu");
        }
        argsBuilder.setCheckBox(getString(R.string.clip_full_article), isCheckedByDefault);
        argsBuilder.setSelectedNotebookGuid(startingNotebookGuid);
        argsBuilder.setToast(getString(R.string.saving_full_article), true);
        argsBuilder.setToast(getString(R.string.creating_new_note_with_text), false);
        argsBuilder.setShowShareButton(false);

        argsBuilder.setFragmentClass(QuickSendFragmentExtension.class);
        final QuickSendFragment fragment = argsBuilder.build();

        // add the fragment to the activity
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
    }

    @Override
    public Dialog buildDialog(final int dialogId) {
        LOG.debugWithThrowable("buildDialog id=" + dialogId, null);
        Dialog dialog = null;

        switch (dialogId) {
            case 1:
                dialog = new ENAlertDialogBuilder(this)
                        .setTitle(R.string.clip_device_not_supported_title)
                        .setMessage(R.string.clip_device_not_supported_message)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Dialog 1 is only dismissed. Dialog 324 below also finishes the
                                // activity, which onResult leaves open while that dialog is
                                // showing.
                                ClipActivity.this.betterRemoveDialog(1);
                            }
                        }).create();
                break;

            case 324:
                dialog = new ENAlertDialogBuilder(this)
                        .setMessage(R.string.hooks_and_triggers_trigger_2_step_3_dialog_text)
                        .setPositiveButton(R.string.got_it, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ClipActivity.this.betterRemoveDialog(324);
                                finish();
                            }
                        }).create();
                break;
        }

        return dialog;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The new-note editor returned, and this activity ends whatever the result code.
            case 1:
                finish();
                break;

            case 2:
                // The notebook picker returned. If the account still has no business default
                // notebook, the activity ends instead of showing quick send.
                String startingNotebook = getAccount().getAccountInfo().getDefaultBusinessNotebookGuid();
                if (!TextUtils.isEmpty(startingNotebook)) {
                    showQuickSend(startingNotebook);
                } else {
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean canClip = false;

        // Prefers the account last used for clipping if it is still valid. Otherwise it falls back
        // to the current account, and ends the activity with a sign-in toast if that account is
        // not logged in.
        int accId = Pref.CLIPPER_ACCOUNT_ID.value();
        AbstractAccount lastUsedAccount = ServiceLocator.accountManager().getAccount(accId);
        if (lastUsedAccount != null && lastUsedAccount.isValid()) {
            setAccount(lastUsedAccount, false);
        } else if (!getAccount().isLoggedIn()) {
            LOG.debugWithThrowable("User not signed in", null);
            ToastUtils.showWithGravity(R.string.please_sign_in_to_evernote, Toast.LENGTH_LONG, 0);
            finish();
            return;
        }

        Intent intent = getIntent();
        if (intent == null) {
            ToastUtils.showWithGravity(R.string.clip_type_not_supported, Toast.LENGTH_SHORT, 0);
            finish();
            return;
        }

        shareIntent = intent;
        shareSubject = intent.getStringExtra(Intent.EXTRA_SUBJECT);
        CharSequence sharedText = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);

        // check if a URL got shared
        String type = intent.getType();
        // Only untyped or plain-text shares that carry text are inspected. Anything else cannot be
        // clipped.
        if ((type == null || "text/plain".equals(type)) && sharedText != null) {

            // check if this is an URL
            Matcher matcher = Patterns.WEB_URL.matcher(sharedText);
            // The whole text must be one web URL that is not a drive link.
            if (matcher.matches() && !DriveLinker.isDriveLink(sharedText.toString())) {

                // yep, this is a URL
                shareUrl = sharedText.toString();

                if (shareUrl.toLowerCase().contains("/webclipper/android/")) {
                    shareUrl += "?hide=true";
                }

                // update flag
                canClip = true;
            } else if (sharedText.length() < 280 && matcher.find()) {

                // the shared text contains a URL
                shareUrl = matcher.group();
                String plainText = sharedText.toString();

                // Each line becomes a div, and every occurrence of the URL becomes a link to
                // itself. For example, "see x.com" gives <div>see <a href="x.com">x.com</a></div>.
                StringBuilder htmlBuilder = new StringBuilder();
                for (String line : plainText.split("\n")) {
                    htmlBuilder.append("<div>").append(line).append("</div>");
                }

                String noteHtml = htmlBuilder.toString().replace(shareUrl, "<a href=\"" + shareUrl + "\">" + shareUrl + "</a>");

                // yes, we can clip this
                canClip = true;
            }
        }

        // Unclippable shares open the editor with no notebook or tags, and the editor's return
        // ends this activity through request code 1.
        if (!canClip) {
            // we can't clip this, open a new note activity
            startNewNote(intent, null, null);
            return;
        }

        // A sync is requested before either clip path starts.
        SyncUtils.getInstance().requestSync(getAccount());

        String existingNoteGuid = intent.getStringExtra("NOTE_GUID");
        // A share that names an existing note skips the quick-send UI and clips into that note.
        // IS_LINKED defaults to false when absent.
        if (existingNoteGuid != null) {
            boolean isLinked = intent.getBooleanExtra("IS_LINKED", false);
            String reason = intent.getStringExtra("REASON");

            final WebClipTask.Builder clip = new WebClipTask.Builder(this, getAccount());
            clip.setTitle(shareSubject);
            clip.noteGuid = existingNoteGuid;
            clip.isLinked = isLinked;
            clip.reason = reason;
            clip.clip(shareUrl);

        } else {
            Tracker.trackEventWithValue("web_clipper", "clip_button", "show_clip_button", 0L);

            // only on first creation, not when restoring state
            if (savedInstanceState == null) {

                AbstractAccount account = getAccount();
                String startingNotebook;
                // A personal account (isNotLoggedIn: not a business one) starts in its default notebook,
                // a business account in the business default. A saved last notebook overrides either.
                if (account.isNotLoggedIn()) {
                    startingNotebook = account.getAccountInfo().getDefaultNotebookGuid();
                } else {
                    startingNotebook = account.getAccountInfo().getDefaultBusinessNotebookGuid();
                }

                // restore the last notebook
                startingNotebook = prefs.getString("CLIPPER_LAST_NOTEBOOK_GUID", startingNotebook);

                // The picker opens only when no notebook is known and the picker is not disabled
                // by the AB setting. Otherwise quick send opens, even with an empty GUID.
                if (TextUtils.isEmpty(startingNotebook) && !Pref.ABTestSettings.DEFAULT_NOTEBOOK_PICKER_DISABLED.value()) {
                    // let the user pick a default notebook first
                    Intent notebookIntent = new Intent(this, DefaultBusinessNotebookActivity.class);
                    ServiceLocator.accountManager().putAccountInIntent(notebookIntent, account);
                    startActivityForResult(notebookIntent, 2);
                } else {
                    showQuickSend(startingNotebook);
                }
            }
        }
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    public boolean isListeningToAccountChanges() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sent on every destroy, whichever path ended the activity.
        Tracker.trackEvent("url_drag", "drag_to_clipper_suc", "", null);
    }

    @Override
    public String getGAName() {
        return "ClipActivity";
    }

    /**
     * Saves the checkbox choice and a non-empty chosen notebook, and records this account as the
     * clipper account that onCreate prefers next time. Synchronizing on the activity keeps the
     * clipInProgress check and set atomic.
     */
    @Override
    public void onResult(QuickSendFragment.NotebookInfo notebookInfo, ArrayList<String> tags, boolean isCheckChecked, boolean updateWidget) {
        // remember some prefs
        SharedPreferences.Editor editor = prefs.edit().putBoolean("lastShareClipped", isCheckChecked);
        if (notebookInfo != null && !TextUtils.isEmpty(notebookInfo.getGuid())) {
            editor.putString("CLIPPER_LAST_NOTEBOOK_GUID", notebookInfo.getGuid());
        }
        editor.apply();

        Pref.CLIPPER_ACCOUNT_ID.set(AccountUtils.getAccountKey(getAccount()));

        synchronized (this) {

            // With no notebook chosen, the account's personal default notebook is used.
            if (notebookInfo == null) {
                AbstractAccount account = getAccount();
                notebookInfo = QuickSendFragment.NotebookInfo.fetch(account.getAccountInfo().getDefaultNotebookGuid(), account);
            }

            // An unchecked box means no clipping: the shared content goes to the editor with the
            // chosen notebook and tags.
            if (!isCheckChecked) {
                // open a new note
                startNewNote(shareIntent, notebookInfo, tags);

            } else if (!clipInProgress) {

                // set flag
                clipInProgress = true;

                // clip the URL
                final WebClipTask.Builder clip = new WebClipTask.Builder(this, getAccount());
                clip.setTitle(shareSubject);
                clip.notebook = notebookInfo;
                clip.setTags(tags);
                clip.setUpdateWidget(updateWidget);
                clip.setSource("android.clipper.evernote");
                clip.clip(shareUrl);

                TutorialCards.updateFeatureUsed(this, TutorialCards.Feature.WEB_CLIPPER, true);

                long lastWebClipTime = PreferenceHelper.getLong("PREFS_LAST_WEB_CLIP_TIME", 0L);
                // A stored time of 0 means no clip has been recorded yet, so the card event fires
                // only for the first clip.
                if (lastWebClipTime == 0L && HvaCards.isCardSeriesActive()) {
                    HvaCards.logEvent("clip", "satisfied");
                }
                PreferenceHelper.writeLong("PREFS_LAST_WEB_CLIP_TIME", System.currentTimeMillis());

                lastDayStamp = TimeUtils.hoursToMillis(1);
                long lastMileStamp = PreferenceHelper.getLong("CLIP_ACTIVITY_START_DIALOG_SHOW_TIME", 0L);
                // When hasElapsed reports that an hour has not passed since the stored time, the
                // key is removed so dialog 324 shows only once, and the activity stays open until
                // that dialog finishes it. Otherwise the activity finishes at once.
                if (!TimeUtils.hasElapsed(lastMileStamp, lastDayStamp)) {
                    PreferenceHelper.removeKeys("CLIP_ACTIVITY_START_DIALOG_SHOW_TIME");
                    betterShowDialog(324);
                } else {
                    finish();
                }
            }
        }
    }

    /**
     * QuickSendFragment with Web Clipper specific logging
     */
    public static class QuickSendFragmentExtension extends QuickSendFragment {

        @Override
        protected void openTagEditor() {
            Tracker.trackEventWithValue("web_clipper", "clip_menu", "add_tag", 0L);
            super.openTagEditor();
        }

        @Override
        protected void openNotebookPicker() {
            Tracker.trackEventWithValue("web_clipper", "clip_menu", "change_notebook", 0L);
            super.openNotebookPicker();
        }
    }
}
