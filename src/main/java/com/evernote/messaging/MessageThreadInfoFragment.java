/*
 * A fragment that shows one message thread's details and, when hosted by
 * RemoveParticipantActivity, lets the user remove participants from it. loadData fetches a
 * MessageThreadInfo on a background task, using the inbound thread id or, when that id is
 * negative, the outbound id. It then hands the result's lists to populateAdapters, which builds a
 * ConcatenatedAdapter of up to four sections, skipping names passed to excludeAdapter, and fills a
 * list footer with a tooltip or an attach card. removeSelectedParticipants sends the selected
 * participants' ids to an update task, and on success it returns them as the activity result. Load
 * state, the removal flag and the error texts are shared fields that the async callbacks and
 * buildDialog read.
 */
package com.evernote.messaging;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.evernote.Evernote;
import com.evernote.adapter.ConcatenatedAdapter;
import com.evernote.android.font.CustomTypefaceSpan;
import com.evernote.android.font.FontType;
import com.evernote.asynctask.AsyncCallback;
import com.evernote.client.tracker.Tracker;
import com.evernote.messages.CardActions;
import com.evernote.messages.CardMessage;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernotePageFragment;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.helper.ScreenUtils;
import com.evernote.ui.widget.EvernoteTextView;
import com.evernote.ui.widget.RemovingProgressDialog;
import com.evernote.util.FileNameUtils;
import com.evernote.util.PuckIconCache;
import com.evernote.util.TabletUtils;
import com.obnevio.eldaren.R;

import logging.TaggedLogger;
import text2.ConstantUtils;
import text2.LogFormat;
import strings.StringBuilders;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MessageThreadInfoFragment extends EvernotePageFragment {

    protected static final TaggedLogger logger = TaggedLogger.forClass(MessageThreadInfoFragment.class);
    /**
     * Computed once when the class loads; debug logging runs only when the boot flag is false.
     */
    private static final boolean debugLogEnabled = !Evernote.isBootFlag();

    private EvernoteTextView tooltipTextView;
    private FrameLayout messageCardLayout; // Holds the attach note/notebook message card
    /**
     * Boxed so that null means unset; getThreadId maps null to -1, and loadData treats any
     * negative value as a request for the outbound thread.
     */
    protected Long threadId;
    /**
     * Run on every accepted load result, after threadInfo is stored and before the thread id
     * check, so it also fires for results that are then discarded.
     */
    protected Runnable resultCallback;

    /**
     * checkDrawable, backDrawable and the two colors below are set in onCreateView.
     */
    protected Drawable checkDrawable;
    protected Drawable backDrawable;

    protected int enabledGreyColor;
    protected int blockRedColor;

    /**
     * The load in flight; loadData cancels it before starting another, so at most one load is
     * tracked at a time.
     */
    private MessageThreadInfoAsyncTask mMessageThreadInfoAsyncTask;
    /**
     * Bumped for each load and captured by its callback, so a cancelled older task cannot hide the
     * progress indicator of a newer load.
     */
    private int mLoadGeneration;
    private ListView threadInfoListView;
    ConcatenatedAdapter adapter;
    /**
     * The last accepted result; it stays null until a load succeeds and passes the attachment
     * checks.
     */
    MessageThreadInfo threadInfo = null;
    private Long outboundThreadId;
    /**
     * Section names that populateAdapters skips; they must be added before a load result arrives,
     * as RemoveParticipantActivity does right after construction.
     */
    private List<String> excludedAdapters = new ArrayList<>();
    private BackgroundProvider backgroundProvider;

    /**
     * Replaces the first "%s" in the resource with the puck_share_notebook string and styles only
     * the one character at that index with the puck font, a dark color and 1.5x size, while the
     * rest keeps the view's text size in pixels. For example, "Tap %s here" puts the glyph at
     * index 4, with spans on [0,4), [4,5) and [5,length). The resource must contain "%s", and the
     * replacement is treated as a single character.
     */
    private void styleTooltipText(EvernoteTextView tip, final int stringResourceInt) {
        final String toReplace = activity.getString(stringResourceInt);
        final int replaceInt = toReplace.indexOf("%s");

        final String replaceWithStr = activity.getString(R.string.puck_share_notebook);
        String strValue = toReplace.replace("%s", replaceWithStr);

        SpannableStringBuilder mutableStr = new SpannableStringBuilder(strValue);

        Typeface puckFont = FontType.PUCK.getTypeface(Evernote.getAppContext());

        AbsoluteSizeSpan spannedSize = new AbsoluteSizeSpan((int) tip.getTextSize(), false);
        CustomTypefaceSpan spannedFont = new CustomTypefaceSpan(puckFont);
        ForegroundColorSpan spannedColor = new ForegroundColorSpan(activity.getResources().getColor(R.color.pref_dark_elephant));
        RelativeSizeSpan spannedRelativeSize = new RelativeSizeSpan(1.5f);

        mutableStr.setSpan(spannedSize, 0, replaceInt, 0);
        mutableStr.setSpan(spannedFont, replaceInt, replaceInt + 1, 0);
        mutableStr.setSpan(spannedColor, replaceInt, replaceInt + 1, 0);
        mutableStr.setSpan(spannedRelativeSize, replaceInt, replaceInt + 1, 0);
        mutableStr.setSpan(spannedSize, replaceInt + 1, strValue.length(), 0);

        tip.setText(mutableStr);
    }

    /**
     * Participants selected for removal; a non-empty set makes back press ask for confirmation,
     * and its ids are what removeSelectedParticipants sends.
     */
    protected Set<Participant> participants = new HashSet<>();

    protected Set<String> stringSet = new HashSet<>();

    /**
     * Cancels any running load, works out which thread id to request, shows progress and starts a
     * new task; calledFromInit is used only for logging.
     */
    private void loadData(boolean calledFromInit) {
        if (debugLogEnabled) {
            ConstantUtils.logBooleanDetail("loadData - calledFromInit = ", calledFromInit, logger, null);
        }

        // Check if we have an existing task...
        if (mMessageThreadInfoAsyncTask != null) {
            if (debugLogEnabled) {
                logger.debugWithThrowable("loadData - called; mMessageThreadInfoAsyncTask is not null; canceling existing task", null);
            }

            // The cancelled task's onCancelled sees an older generation once the counter below is
            // bumped, so it leaves the new load's progress indicator alone.
            mMessageThreadInfoAsyncTask.cancel(true);
            mMessageThreadInfoAsyncTask = null;
        }

        // Here we're going to get the correct activity that we're attached to.  It could be NULL at the time we're calling
        // getFragmentParentActivity(), so If it's NULL, just do nothing.
        FragmentActivity activity = getHostActivity();
        if (activity == null) {
            logger.errorWithThrowable("loadData - getFragmentParentActivity() returned null; aborting", null);
            return;
        }

        // An unset threadId also reads as -1 here, so a fragment without an inbound id falls back
        // to the outbound id.
        boolean isOutboundRequest = getThreadId() < 0;

        // Example: threadId null gives -1, so outboundThreadId is used; if that is also null, the
        // value is -1 and the check below aborts without showing progress.
        long threadIdForInfoRequest = (getThreadId() < 0) ? getOutboundThreadId() : getThreadId();

        if (threadIdForInfoRequest == -1) {
            logger.errorWithThrowable("loadData - threadIdForInfoRequest is -1L; aborting", null);
            return;
        }

        // The progress indicator is hidden on cancel of the latest load, on null data, or after a
        // result that passes the attachment checks below. The detached paths return without hiding it.
        updateProgressBarVisibility(true);
        // Incremented before the task is created, so its callback captures this load's own number.
        final int generation = ++mLoadGeneration;
        mMessageThreadInfoAsyncTask = new MessageThreadInfoAsyncTask(activity, getAccount(), threadIdForInfoRequest, isOutboundRequest, new AsyncCallback() {
            @Override
            public void onCancelled() {
                if (generation == mLoadGeneration) {
                    updateProgressBarVisibility(false);
                }
            }

            @Override
            public void onResult(Exception ex, Object result) {
                MessageThreadInfo data = (MessageThreadInfo) result;

                // A null result hides progress no matter which generation it belongs to.
                if (data == null) {
                    logger.errorWithThrowable("loadData/result - data is null; aborting", ex);
                    updateProgressBarVisibility(false);
                } else if (getHostActivity() == null) {
                    logger.errorWithThrowable("loadData/result - getFragmentParentActivity() is null; aborting", null);
                } else if (!isAdded() || isRemoving()) {
                    logger.errorWithThrowable("loadData/result - fragment is not added or is being removed; aborting", null);
                } else {
                    // The result is stored before the id check, so threadInfo may hold data whose
                    // id does not match the current request.
                    threadInfo = data;
                    updateProgressBarVisibility(false);

                    if (resultCallback != null) {
                        resultCallback.run();
                    }

                    // The returned threadId must match the requested (outbound or inbound) threadId
                    if (threadInfo.outbound) {
                        if (threadInfo.threadId != getOutboundThreadId()) {
                            logger.warnWithThrowable("loadData/result - getOutboundThreadId() and result.threadId do not match; aborting", null);
                            return;
                        }
                    } else if (threadInfo.threadId != getThreadId()) {
                        logger.warnWithThrowable("loadData/result - getThreadId() and result.threadId do not match; aborting", null);
                        return;
                    }
                    // Only a result whose id matches the current request rebuilds the list.
                    populateAdapters(threadInfo.businessParticipants, threadInfo.externalParticipants,
                            threadInfo.notebooks, threadInfo.notes);
                }
            }
        });
        // Uses the shared thread pool rather than the default serial executor, so this load does
        // not wait behind other tasks.
        mMessageThreadInfoAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * The names compared in populateAdapters are "ExternalPeopleAdapter", "BusinessUsersAdapter",
     * "NotesAdapter" and "NotebooksAdapter"; a duplicate has no extra effect because only
     * contains() is checked.
     */
    public void excludeAdapter(String adapterName) {
        excludedAdapters.add(adapterName);
    }

    @Override
    public void handleBackPressed() {
        // With nothing selected, back behaves normally; otherwise the remove confirmation appears
        // instead of leaving.
        if (participants == null || participants.size() <= 0) {
            super.handleBackPressed();
        } else {
            betterShowDialog(DIALOG_CONFIRM_REMOVE);
        }
    }


    /**
     * -1 stands for unset; loadData aborts on it.
     */
    protected long getOutboundThreadId() {
        return outboundThreadId == null ? -1L : outboundThreadId;
    }

    protected long getThreadId() {
        return threadId == null ? -1L : threadId;
    }

    /**
     * Same as the initial load, and it cancels any load still running.
     */
    public void reloadData() {
        loadData(false);
    }

    /**
     * The three dialog ids are built by buildDialog and shown or removed through betterShowDialog
     * and betterRemoveDialog.
     */
    private static final int DIALOG_CONFIRM_REMOVE = 4726;

    private static final int DIALOG_ERROR_REMOVE = 4727;

    private static final int DIALOG_PROGRESS_REMOVE = 4728;

    /**
     * errorTitle and errorMessage are filled just before DIALOG_ERROR_REMOVE is shown, and
     * buildDialog reads them when creating that dialog.
     */
    protected String errorTitle;

    protected String errorMessage;

    /**
     * Blocks a second removal while one is in flight; both task callbacks clear it before any
     * other work.
     */
    protected boolean removing = false;

    /**
     * Sends the selected participants' user ids to the update task, shows a non-cancelable
     * progress dialog meanwhile, and finishes the activity with the removed ids on success.
     */
    protected void removeSelectedParticipants() {
        if (removing) {
            return;
        }
        // The offline check comes before removing is set, so the user can try again once the
        // network is back.
        if (ScreenUtils.isNetworkUnreachable(mActivity)) {
            errorTitle = mActivity.getString(R.string.offline_title);
            errorMessage = mActivity.getString(R.string.offline_message);
            betterShowDialog(DIALOG_ERROR_REMOVE);
            return;
        }

        removing = true;
        betterShowDialog(DIALOG_PROGRESS_REMOVE);

        // Snapshot of ids in HashSet iteration order; the same list is sent to the task and
        // returned in the result.
        ArrayList<Long> participantIdList = new ArrayList<>();
        for (Participant selectedParticipant : participants) {
            participantIdList.add(selectedParticipant.userId);
        }

        UpdateParticipantsAsyncTask task = new UpdateParticipantsAsyncTask(getAccount(), threadId, new AsyncCallback() {

            @Override
            public void onCancelled() {
                removing = false;
                // Once the fragment has exited, no dialogs are touched; the flag is still reset
                // first.
                if (mbIsExited) {
                    return;
                }
                betterRemoveDialog(DIALOG_PROGRESS_REMOVE);
            }

            @Override
            public void onResult(Exception ex, Object result) {
                removing = false;
                if (mbIsExited) {
                    return;
                }
                MessageThreadInfoFragment.this.betterRemoveDialog(DIALOG_PROGRESS_REMOVE);
                if (ex != null || result == null) {
                    logger.debugWithThrowable("Failed to remove participants", ex);
                    errorTitle = "";
                    // The offline text is shown only when the exception is com.evernote.thrift.TException
                    // and the network is also unreachable. Any other failure gets the generic
                    // message with an empty title.
                    if ((ex instanceof com.evernote.thrift.TException) && ScreenUtils.isNetworkUnreachable(mActivity)) {
                        errorTitle = mActivity.getString(R.string.offline_title);
                        errorMessage = mActivity.getString(R.string.offline_message);
                    } else {
                        errorTitle = "";
                        errorMessage = mActivity.getString(R.string.error_message_generic);
                    }
                    betterShowDialog(DIALOG_ERROR_REMOVE);
                } else {
                    Intent intent = new Intent();
                    // Copied into a primitive array for the "participants_removed" extra, in the
                    // same order as the list.
                    long[] participantsRemoved = new long[participantIdList.size()];
                    for (int i = 0; i < participantIdList.size(); i++) {
                        participantsRemoved[i] = participantIdList.get(i);
                    }
                    intent.putExtra("participants_removed", participantsRemoved);
                    setActivityResult(Activity.RESULT_OK, intent);
                    finishActivity();
                }
            }
        });
        // The ids must be set before executeOnExecutor starts the task.
        task.setParticipantsToRemove(participantIdList);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    // Add adapters to parent list
    protected void populateAdapters(List<Participant> cpOut, List<Participant> externalOut,
            List<ParticipantSectionAdapter.SectionItem> notebooks,
            List<ParticipantSectionAdapter.SectionItem> notes) {

        // A new adapter is built on every call, so a reload replaces all sections instead of
        // appending to them.
        adapter = new ConcatenatedAdapter(activity);

        FragmentActivity fragmentParentActivity = getHostActivity();
        Resources res = activity.getResources();

        // Compute which adapters we have (we need this in advance knowledge so
        // we can correctly set the "last section" attribute on each section, if applicable)
        boolean haveExternals = externalOut != null && externalOut.size() > 0
                && !excludedAdapters.contains("ExternalPeopleAdapter");
        boolean haveCp = cpOut != null && cpOut.size() > 0
                && !excludedAdapters.contains("BusinessUsersAdapter");
        boolean haveNotes = notes != null && notes.size() > 0
                && !excludedAdapters.contains("NotesAdapter");
        boolean haveNotebooks = notebooks != null && notebooks.size() > 0
                && !excludedAdapters.contains("NotebooksAdapter");

        // Despite the name, this ends up as the number of sections shown; a section is last when
        // its position plus one equals it. Example: externals and notes only gives 2, so externals
        // at 0 is not last and notes at 1 is.
        int lastSectionIndex = 0;
        if (haveExternals) {
            lastSectionIndex++;
        }
        if (haveCp) {
            lastSectionIndex++;
        }
        if (haveNotes) {
            lastSectionIndex++;
        }
        if (haveNotebooks) {
            lastSectionIndex++;
        }

        int positionCount = 0;
        if (haveExternals) {
            // Business accounts label this section as external people; other accounts use the
            // plain people label.
            String externalsLabel = getAccount().getInfo().isBusinessAccount() ? res
                    .getString(R.string.message_thread_info_external) : res
                    .getString(R.string.message_thread_info_people);
            ParticipantSectionAdapter externalAdapter = new ParticipantSectionAdapter(fragmentParentActivity,
                    getAccount(), externalsLabel,
                    externalOut);

            // Index 0 equals positionCount here because this is always the first section when
            // present.
            adapter.addAdapter(0, "ExternalPeopleAdapter", externalAdapter);
            externalAdapter.setLastSection(positionCount + 1 == lastSectionIndex);
            // Only the two participant sections can be removable, and only when the host is
            // RemoveParticipantActivity.
            externalAdapter.setRemovable(activity instanceof RemoveParticipantActivity);
            positionCount++;
        }

        if (haveCp) {
            ParticipantSectionAdapter cpAdapter = new ParticipantSectionAdapter(fragmentParentActivity,
                    getAccount(), getAccount().getInfo().getBusinessName(), cpOut);

            adapter.addAdapter(positionCount, "BusinessUsersAdapter", cpAdapter);
            cpAdapter.setLastSection(positionCount + 1 == lastSectionIndex);
            cpAdapter.setRemovable(activity instanceof RemoveParticipantActivity);
            positionCount++;
        }

        if (haveNotes) {
            ParticipantSectionAdapter notesAdapter = new ParticipantSectionAdapter(fragmentParentActivity,
                    getAccount(), res.getString(R.string.message_thread_info_notes), notes);
            adapter.addAdapter(positionCount, "NotesAdapter", notesAdapter);
            notesAdapter.setLastSection(positionCount + 1 == lastSectionIndex);
            positionCount++;
        }

        if (haveNotebooks) {
            ParticipantSectionAdapter notebooksAdapter = new ParticipantSectionAdapter(fragmentParentActivity,
                    getAccount(), res.getString(R.string.message_thread_info_notebooks), notebooks);
            adapter.addAdapter(positionCount, "NotebooksAdapter", notebooksAdapter);
            // positionCount is not incremented because notebooks is always the final section.
            notebooksAdapter.setLastSection(positionCount + 1 == lastSectionIndex);
        }

        // Setup message card
        // Add the tooltip or the message card as footer, but not on a tablet UI
        // the flag is kept in the account's preferences under its own name; set means the card was dismissed
        if (!TabletUtils.isTablet() && !getAccount().getAccountInfo().getPrefs().contains("attachCardFlag")) {
            View cardToAdd;
            // only show the attach card if there aren't any notes or notebooks attached
            footerLayout.removeAllViews();

            if (haveNotes || haveNotebooks) {
                // The tooltip is created and styled once and then reused; the footer padding is
                // set only on that first creation.
                if (tooltipTextView == null) {
                    tooltipTextView = new EvernoteTextView(activity);

                    Typeface robotoLight = FontType.ROBOTO_LIGHT.getTypeface(getContext());
                    tooltipTextView.setTypeface(robotoLight);
                    tooltipTextView.setTextSize(12);
                    tooltipTextView.setTextColor(activity.getResources().getColor(R.color.en_enabled_grey));
                    int padding = ScreenUtils.dpToPx(20);
                    footerLayout.setPadding(padding, (int) (1.5 * padding), padding, padding);
                    styleTooltipText(tooltipTextView, R.string.tooltip_attach_note_or_nb);
                }
                cardToAdd = tooltipTextView;
            } else {
                if (attachNoteCard == null) {
                    // Built once per fragment; later rebuilds only create a fresh view from it.
                    attachNoteCard = new CardMessage(activity, getAccount(), R.string.messagecard_attach_note_or_nb_title, R.string.messagecard_attach_note_or_nb_body, 0, 0);
                    attachNoteCard.setCloseable(false);
                    attachNoteCard.setButtonPosition(1);
                    attachNoteCard.setButtonStyle(1);
                    // An action set with size 0, so the card offers no call-to-action labels.
                    attachNoteCard.setActions(new CardActions.CardAction() {

                        @Override
                        public boolean performAction(int callToActionIndex) {
                            return true;
                        }

                        @Override
                        public int size() {
                            return 0;
                        }

                        @Override
                        public String getActionLabel(int callToActionIndex) {
                            return null;
                        }
                    });
                }
                // The previous card view is dropped before a new one is added, so the frame holds
                // exactly one card.
                messageCardLayout.removeAllViews();
                messageCardLayout.addView(attachNoteCard.createView(activity, null, null));
                cardToAdd = messageCardLayout;
                // The card view is expected to contain an EvernoteTextView with id body, which is
                // restyled with the same tooltip text.
                EvernoteTextView tip = (EvernoteTextView) cardToAdd.findViewById(R.id.body);
                styleTooltipText(tip, R.string.tooltip_attach_note_or_nb);
            }

            // add card to footerLayout
            footerLayout.addView(cardToAdd);

        }


        // Detaches the previous adapter before attaching the newly built one.
        threadInfoListView.setAdapter(null);
        threadInfoListView.setAdapter(adapter);
    }

    /**
     * Progress changes run on the main thread; from a background thread they are posted to the
     * host activity and are dropped with a warning when the fragment is detached.
     */
    protected void updateProgressBarVisibility(final boolean show) {
        if (ScreenUtils.isMainThread()) {
            setWindowFocusProgress(show);
        } else {
            Activity activity = getHostActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setWindowFocusProgress(show);
                    }
                });
            } else {
                logger.warnWithThrowable("updateProgressBarVisiblityOnUIThread - called from background thread and getFragmentParentActivity() returned null", null);
            }
        }
    }

    /**
     * Replaces both ids and reloads at once, cancelling any load still running.
     */
    public void setThreadIds(long threadId, long outboundThreadId) {
        this.threadId = threadId;
        this.outboundThreadId = outboundThreadId;
        loadData(false);
    }

    /**
     * Created in onCreateView and added as a non-selectable list footer; populateAdapters refills
     * it on each load.
     */
    private LinearLayout footerLayout;

    private CardMessage attachNoteCard;

    @Override
    public Dialog buildDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_CONFIRM_REMOVE:
                // Names are taken from the selection in set iteration order.
                final List<String> mSelectedNames = new ArrayList<>();
                for (Participant p : participants) {
                    mSelectedNames.add(p.contact.getName());
                }

                ENAlertDialogBuilder removeConfirmDialog = new ENAlertDialogBuilder(mActivity);
                // "a, b and c" style list of the selected names
                String selectedNames;
                // Example: A, B, C gives leading "A, B", which the name_list format joins with C;
                // one name is used alone; with no selection the value stays null.
                if (mSelectedNames.isEmpty()) {
                    selectedNames = null;
                } else if (mSelectedNames.size() > 1) {
                    String leadingNames = FileNameUtils.join(mSelectedNames.subList(0, mSelectedNames.size() - 1), ", ");
                    selectedNames = String.format(mActivity.getString(R.string.name_list), leadingNames,
                            mSelectedNames.get(mSelectedNames.size() - 1));
                } else {
                    selectedNames = mSelectedNames.get(0);
                }
                removeConfirmDialog.setMessage(String.format(mActivity.getString(R.string.remove_chat_participant_message), selectedNames));
                // Each listener is given this fragment.
                removeConfirmDialog.setPositiveButton(R.string.ok, new RemoveConfirmListener(this));
                removeConfirmDialog.setNegativeButton(R.string.cancel, new CancelRemoveListener(this));
                return removeConfirmDialog.create();
            case DIALOG_ERROR_REMOVE:
                ENAlertDialogBuilder dialogBuiler = new ENAlertDialogBuilder(mActivity);
                // The negative OK button dismisses and the positive, upper-cased "try again"
                // button retries, using the texts stored in the error fields.
                dialogBuiler.setTitle(errorTitle).setMessage(errorMessage)
                        .setNegativeButton(R.string.ok, new DismissErrorListener(this))
                        .setPositiveButton(mActivity.getString(R.string.try_again).toUpperCase(), new RetryListener(this));
                return dialogBuiler.create();
            case DIALOG_PROGRESS_REMOVE:
                RemovingProgressDialog progressDlg = new RemovingProgressDialog(mActivity);
                progressDlg.setMessage(mActivity.getString(R.string.removing));
                // Not cancelable by back or outside touch, so the cancel listener only runs if the
                // dialog is cancelled in code.
                progressDlg.setCancelable(false);
                progressDlg.setOnCancelListener(new RemoveCancelListener(this));
                dialog = progressDlg;
                break;
            default:
                // Ids not handled here go to the superclass.
                return super.buildDialog(id);
        }
        return dialog;
    }

    @Override
    protected String getFragmentName() {
        return "MessageThreadInfoFragment";
    }

    @Override
    public int getDialogId() {
        return 4725;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (debugLogEnabled) {
            LogFormat.appendAndLog(StringBuilders.startWith("onCreate - savedInstanceState is null = "),
                    (savedInstanceState == null), logger, null);
        }

        // getParentFragment returns null when the fragment is not nested, and a null value passes
        // the cast.
        initParents(mActivity, (EvernoteFragment) getParentFragment());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        if (debugLogEnabled) {
            LogFormat.appendAndLog(StringBuilders.startWith("onCreateView - savedInstanceState is null = "),
                    (savedInstanceState == null), logger, null);
        }

        // The arguments' "ExtraThreadId" wins; "SSThreadId" from saved state is used only when the
        // argument is missing. With neither, threadId is null and the outbound id is requested.
        Bundle args = getArguments();
        Object value = null;
        if (args != null) {
            value = args.get("ExtraThreadId");
        }
        if (value == null && savedInstanceState != null) {
            value = savedInstanceState.get("SSThreadId");
        }
        // The stored value must be a Long, or this cast throws.
        threadId = (Long) value;

        Tracker.trackPageView("/workChat_conversation_details");

        if (debugLogEnabled) {
            logger.debugWithThrowable("init - called", null);
        }

        backDrawable = mActivity.getResources().getDrawable(R.drawable.ic_back_green);
        // A check glyph rendered at the h1 dimension in the iconsPrimary color.
        checkDrawable = new BitmapDrawable(PuckIconCache.renderPuckBitmap(activity, activity.getString(R.string.puck_check), FontType.PUCK, activity.getResources().getDimension(R.dimen.h1), R.attr.iconsPrimary));
        enabledGreyColor = mActivity.getResources().getColor(R.color.en_enabled_grey);
        blockRedColor = mActivity.getResources().getColor(R.color.work_chat_block_red);

        // Remove mode gets its own title; the same instanceof test marks participant sections as
        // removable in populateAdapters.
        if (activity instanceof RemoveParticipantActivity) {
            setCustomTitle(mActivity.getString(R.string.remove_people));
        }

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.message_thread_info_layout, container, false);

        if (activity instanceof BackgroundProvider) {
            backgroundProvider = (BackgroundProvider) activity;
            rootView.setBackgroundResource(backgroundProvider.getBackgroundResId());
        }
        threadInfoListView = (ListView) rootView.findViewById(R.id.message_thread_info_list_view);
        threadInfoListView.setOnItemClickListener(new ParticipantClickListener(this));

        // grab the view we'll put the message card into
        messageCardLayout = (FrameLayout) inflater.inflate(R.layout.work_chat_message_card, null, false);

        /*
         * This is a footerlayout we'll add our views to depending on whether
         * or not we have the message card visible, or the tooltip view
         */
        footerLayout = new LinearLayout(activity);
        footerLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        // Added before any adapter is set, as older ListView versions require; the false flag
        // makes the footer not selectable.
        threadInfoListView.addFooterView(footerLayout, null, false);

        // The first load is started here, not in onCreate, so that the views it fills already
        // exist.
        loadData(true);

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (threadId != null) {
            outState.putLong("SSThreadId", threadId);
        }
    }
}
