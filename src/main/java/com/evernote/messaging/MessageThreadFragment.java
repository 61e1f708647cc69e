/*
 * Drives a message-thread screen built around a two-page view pager, where page 1 holds the thread
 * info fragment and the chat fragment comes from the pager adapter. Menu, dialog, intent,
 * permission and activity-result calls are mostly forwarded to that chat fragment. The title,
 * header and subtitle in the toolbar are rebuilt whenever the adapter's pages report through the
 * shared threadStateListener. Participants added or removed on other screens are kept in
 * addedParticipants and removedParticipantIds. checkIfSetTopicNeeded combines them and searches in
 * the background for other threads with the same people. The adapter exists only after initPager
 * runs, from onCreateView or setPendingIntent, and getThreadId and getTopic need it to be
 * non-null.
 */
package com.evernote.messaging;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.evernote.adapter.EvernoteFragmentPagerAdapter;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralsFormatterType;
import com.evernote.android.state.State;
import com.evernote.asynctask.AsyncCallback;
import com.evernote.client.AbstractAccount;
import com.evernote.client.MessageSyncService;
import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.messaging.ui.ThreadUserInfoView;
import com.evernote.ui.CustomViewPager;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.util.ActionBarUtils;
import com.evernote.util.ServiceLocator;
import com.google.android.material.tabs.TabLayout;
import com.obnevio.eldaren.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import component.ComponentRegistry;
import exceptions.UnmatchedBranchException;
import text2.ConstantUtils;
import strings.StringBuilders;
import logging.TaggedLogger;
import messages.OutgoingMessage;
import messages.ThreadChange;
import eldaren.nav.EldarenIntents;

/**
 * A thread id of -1 means the thread does not exist yet: the tabs are hidden and swiping between
 * pages is turned off.
 */
public class MessageThreadFragment extends EvernoteFragment {
    protected static final TaggedLogger LOG = TaggedLogger.forName("MessageThreadFragment");

    public interface ThreadStateListener {
        void onChatFragmentUpdated(MessageThreadChatFragment chatFragment);
    }

    /**
     * Saved with the fragment state and set only on first creation, in onCreate. It is true when
     * the app was not visible at that moment, and then a back press on an existing thread also
     * launches the notification intent.
     */
    @State protected boolean mOpenMainAppOnHomeIconClicked;
    protected MessagePagerAdapter pagerAdapter;
    protected int theme;
    protected TextView subtitleView;
    private CustomViewPager viewPager;
    private TabLayout tabLayout;
    private PluralFormatter pluralsFormatter;
    protected ThreadUserInfoView threadUserInfoView;
    /**
     * Set to true only when the match task finds other threads and dialog 3838 is shown; nothing
     * in this class sets it back to false.
     */
    protected boolean topicDialogPending = false;
    /**
     * Ids from a removal result (request code 2). checkIfSetTopicNeeded subtracts them from the
     * current participants, and an add result (request code 1) sets this back to null, so the two
     * kinds of result are never combined.
     */
    long[] removedParticipantIds;
    /**
     * Recipients from an add result (request code 1). A removal result clears this list.
     * checkIfSetTopicNeeded appends them to the candidate list, and the positive button of dialog
     * 3842 adds them to the thread.
     */
    List<RecipientItem> addedParticipants = new ArrayList<>();

    public MessageThreadFragment() {
        mInterestedInKeyboardEvents = true;
    }

    /**
     * Handed to the pager adapter in initPager and exposed through getThreadStateListener. Each
     * call rebuilds the toolbar from the chat fragment's current topic, participants, thread id
     * and pending share, so it needs the header views that onCreateView looks up.
     */
    private ThreadStateListener threadStateListener =
            new ThreadStateListener() {
                // Shows or hides the contact header and the subtitle together. Later in
                // onChatFragmentUpdated the subtitle's visibility is set again from the result of
                // buildSubtitle.
                private void setHeaderVisible(boolean visible) {
                    threadUserInfoView.setVisibility(visible ? View.VISIBLE : View.GONE);
                    subtitleView.setVisibility(visible ? View.VISIBLE : View.GONE);
                }

                // The title is chosen by the first case that matches: a non-empty topic, then a
                // non-empty participant list (header shown, empty title), then an existing thread
                // with no other participants, then a new chat. For example, topic "Plans" with
                // three contacts gives title "Plans" with the header hidden, although a subtitle
                // may still appear.
                public void onChatFragmentUpdated(MessageThreadChatFragment chatFragment) {
                    boolean hasParticipantsToDisplay = true;
                    List<Participant> contacts = chatFragment.participants;
                    if (!TextUtils.isEmpty(chatFragment.topic)) {
                        hasParticipantsToDisplay = false;
                        setCustomTitle(chatFragment.topic);
                    } else if ((contacts != null) && !contacts.isEmpty()) {
                        threadUserInfoView.setMessageContacts(contacts);
                        setCustomTitle("");
                    } else if (getThreadId() > 0) {
                        hasParticipantsToDisplay = false;
                        setCustomTitle(mActivity.getString(R.string.you_only_participant));
                    } else {
                        // A pending share counts only if it exists, has not been sent and has a
                        // type. Without one, the title becomes the new-chat text and the method
                        // returns early, so no subtitle is computed.
                        boolean hasApp = (chatFragment.pendingShare != null) && !chatFragment.shareSent
                                && (chatFragment.pendingShareType != null);
                        hasParticipantsToDisplay = false;
                        if (!hasApp) {
                            setCustomTitle(mActivity.getString(R.string.new_chat_title));
                            setHeaderVisible(false);
                            refreshToolbar();
                            return;
                        }
                        // Only NOTE and NOTEBOOK have titles; any other share type throws.
                        switch (chatFragment.pendingShareType) {
                            case NOTE:
                                setCustomTitle(mActivity.getString(R.string.share_note_actionbar));
                                break;
                            case NOTEBOOK:
                                setCustomTitle(mActivity.getString(R.string.share_notebook_actionbar));
                                break;
                            default:
                                throw new UnmatchedBranchException();
                        }
                    }
                    setHeaderVisible(hasParticipantsToDisplay);
                    float titleSize;
                    // The subtitle is computed even when the header is hidden. A non-empty
                    // subtitle makes subtitleView visible again and switches to the smaller title
                    // text size.
                    String subtitle = buildSubtitle(contacts, chatFragment);
                    if (TextUtils.isEmpty(subtitle)) {
                        subtitleView.setVisibility(View.GONE);
                        titleSize = ActionBarUtils.actionBarTitleTextSize;
                    } else {
                        subtitleView.setVisibility(View.VISIBLE);
                        subtitleView.setText(subtitle);
                        titleSize = ActionBarUtils.actionBarTitleSmallTextSize;
                    }
                    // Theme 1 uses the modal header layout, and the text size of
                    // threadUserInfoView is left unchanged for it.
                    if (theme != 1) {
                        threadUserInfoView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
                    }
                    refreshToolbar();
                }
            };

    /**
     * Creates the adapter only once, and only after onCreateView has set viewPager. Later calls,
     * such as from setPendingIntent, reuse the existing adapter and only re-initialise the chat
     * fragment with the new arguments. A missing ExtraThreadId leaves lastThreadId at -1, which
     * turns swiping off.
     */
    private void initPager(Bundle args, boolean isIntent) {
        long lastThreadId = -1;

        if (pagerAdapter == null && viewPager != null) {
            if (args != null) {
                lastThreadId = args.getLong("ExtraThreadId", -1);
            }
            pagerAdapter = new MessagePagerAdapter(getChildFragmentManager(), args, false, threadStateListener);
            viewPager.setAdapter(pagerAdapter);
            if (lastThreadId == -1) {
                viewPager.setEnabledSwipe(false);
            }
            tabLayout.setVisibility(View.VISIBLE);
            tabLayout.setupWithViewPager(viewPager);
        }

        if (pagerAdapter != null) {
            MessageThreadChatFragment fragment = pagerAdapter.getMessageThreadChatFragment();

            if (fragment != null) {
                fragment.init(args, isIntent);
            } else {
                MessagePagerAdapter.LOG.warnWithThrowable("init - getMessageThreadChatFragment() returned null", null);
            }

            // EXTRA_JUMP_TO_SUMMARY_TAB asks refreshWithThreadId to move to page 1, which happens
            // only if the thread id is known.
            boolean showSummary = args != null && args.getBoolean("EXTRA_JUMP_TO_SUMMARY_TAB", false);
            refreshWithThreadId(getThreadId(), true, showSummary);
        }
    }

    /**
     * Passes the thread id and the chat fragment's outbound id (-1 if there is no chat fragment)
     * to the adapter, then updates the tabs, swiping and the menu. For example, initPager with
     * thread 42, the keyboard hidden and the summary flag set gives visible tabs, swiping on and
     * page 1 selected.
     */
    private void refreshWithThreadId(long threadId, boolean refreshFragments, boolean showSummary) {
        if (pagerAdapter == null) {
            LOG.warnWithThrowable("refreshWithThreadId - called, but mMessagePagerAdapter is null; aborting", null);
            return;
        }
        MessageThreadChatFragment fragment = pagerAdapter.getMessageThreadChatFragment();
        long outbound;
        if (fragment != null) {
            outbound = fragment.outboundThreadId;
        } else {
            MessagePagerAdapter.LOG.warnWithThrowable("getOutboundThreadId - getMessageThreadChatFragment() returned null; returning -1L", null);
            outbound = -1L;
        }

        pagerAdapter.setThreadIds(threadId, outbound);

        boolean keyboard = mKeyboardHelper != null && mKeyboardHelper.isKeyboardVisible();
        // The tabs stay hidden while the soft keyboard is up, the same rule that
        // onSoftKeyboardStateChanged applies.
        if (keyboard || threadId == -1) {
            tabLayout.setVisibility(View.GONE);
        } else {
            tabLayout.setVisibility(View.VISIBLE);
        }
        viewPager.setEnabledSwipe(threadId != -1);
        // Invalidating the menu makes onPrepareMenu run again, and it asks the chat fragment to
        // rebuild the menu for the new thread state.
        mActivity.invalidateOptionsMenu();
        if (refreshFragments && showSummary && threadId != -1) {
            viewPager.setCurrentItem(1);
        }
    }

    /**
     * Both flags are false, so changing the thread id this way never switches pages.
     */
    protected void setThreadId(long threadId) {
        refreshWithThreadId(threadId, false, false);
    }

    @Override
    public void handleBackPressed() {
        // Applies only to a saved thread (id > 0) that was opened while the app was not visible.
        // The notification intent is started before the default back handling runs.
        if (getThreadId() > 0 && mOpenMainAppOnHomeIconClicked) {
            mActivity.startActivity(EldarenIntents.INSTANCE.createNotificationIntent(mActivity));
        }
        super.handleBackPressed();
    }

    @Override
    public void onPrepareMenu(Menu menu) {
        if (pagerAdapter != null) {
            MessageThreadChatFragment fragment = pagerAdapter.getMessageThreadChatFragment();
            if (fragment != null) {
                fragment.prepareOptionsMenu(menu);
            } else {
                MessagePagerAdapter.LOG.warnWithThrowable("onPrepareOptionsMenu - call was not handled by any children fragment", null);
            }
        }
    }

    @Override
    public void registerSyncActions(@NonNull IntentFilter filter) {
        filter.addAction("com.obnevio.action.MESSAGE_SYNC_DONE");
        filter.addAction("com.obnevio.action.THREAD_STATE_UPDATED");
        filter.addAction("com.obnevio.action.MESSAGE_SEND_STARTED");
        filter.addAction("com.obnevio.action.MESSAGE_SENDING_FAILED");
    }

    @Override
    public Dialog buildDialog(int dialogId) {
        Dialog result;

        if (dialogId == 3842) {
            return new ENAlertDialogBuilder(mActivity)
                    .setTitle(R.string.include_shared_content_title)
                    .setMessage(R.string.include_shared_content_message)
                    .setNegativeButton(R.string.dont_include, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Both buttons run the topic check first and then remove dialog 3842.
                            // The dialog is not cancelable, so these buttons are the only way to
                            // close it.
                            checkIfSetTopicNeeded();
                            betterRemoveDialog(3842);
                        }
                    })
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            checkIfSetTopicNeeded();
                            MessageThreadFragment fragment = MessageThreadFragment.this;
                            long id = fragment.getThreadId();
                            // Adds the pending recipients to the thread through the message util,
                            // then sends a reshare message. The ThreadChange sent with it carries
                            // only the thread id.
                            fragment.getAccount().getMessageUtil().addParticipants(id,
                                    fragment.getAccount().getMessageUtil().toParticipants(fragment.addedParticipants));
                            ThreadChange joinRequest = new ThreadChange();
                            joinRequest.setMessageThreadId(id);

                            OutgoingMessage acceptMessage = new OutgoingMessage();
                            // The body is the localized text wrapped in msg tags, for example
                            // "<msg>" + text + "</msg>".
                            acceptMessage.setBody(StringBuilders.startWith("<msg>").append(fragment.mActivity.getString(R.string.including_shared_content)).append("</msg>").toString());
                            acceptMessage.setMessageThreadId(id);
                            acceptMessage.setReshareMessage(true);

                            MessageSyncService.sendMessage(fragment.getAccount(), acceptMessage, joinRequest);
                            betterRemoveDialog(3842);
                        }
                    })
                    .setCancelable(false)
                    .create();

        } else if (pagerAdapter != null) {
            result = null;
            MessageThreadChatFragment fragment = pagerAdapter.getMessageThreadChatFragment();
            if (fragment != null) {
                result = fragment.buildDialog(dialogId);
            } else {
                MessagePagerAdapter.LOG.warnWithThrowable("buildDialog - getMessageThreadChatFragment() returned null", null);
            }
        } else {
            LOG.warnWithThrowable("buildDialog - mMessagePagerAdapter is null; returning null", null);
            result = null;
        }

        return result;
    }

    @Override
    protected void initToolbar(@NonNull Toolbar toolbar) {
        setCustomTitle("");
        super.initToolbar(toolbar);
    }

    @Override
    public void onActiveAccountChanged(@NonNull AbstractAccount newActiveAccount) {
        if (mActivity.isListeningToAccountChanges()) {
            finishActivity();
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (pagerAdapter != null) {
            // The work waits until onAdapterReady fires, so the child fragments exist when results
            // are applied. The callback is cleared at the end so it runs only once per result. The
            // parameters are final because the anonymous callback captures them.
            pagerAdapter.setAdapterCallback(new EvernoteFragmentPagerAdapter.AdapterCallback() {
                @Override
                public void onAdapterReady() {
                    MessageThreadFragment fragment = MessageThreadFragment.this;
                    int reqCode = requestCode;
                    int resCode = resultCode;
                    Intent resultIntent = data;
                    // Request 1 is the add-participants result. -1 is the platform's
                    // Activity.RESULT_OK, and any other result code, or missing data, is ignored.
                    if (reqCode == 1) {
                        if (resCode == -1 && resultIntent != null) {
                            fragment.addedParticipants = resultIntent.getParcelableArrayListExtra("participants_added");
                            fragment.removedParticipantIds = null;
                            if (fragment.pagerAdapter != null) {
                                MessageThreadInfoFragment threadInfoFragment = fragment.pagerAdapter.getMessageThreadInfoFragment();

                                if (threadInfoFragment != null) {
                                    // The listener is stored on the info fragment so it can run
                                    // once thread info loads. If the info has already loaded, it
                                    // runs immediately instead.
                                    IconClickListener listener = new IconClickListener(fragment, threadInfoFragment);
                                    threadInfoFragment.resultCallback = listener;
                                    // run now if the thread info has already been loaded
                                    if (threadInfoFragment.threadInfo != null) {
                                        listener.run();
                                    }
                                }
                            }
                        }
                    } else if (reqCode == 2) {
                        // Request 2 is the removal result. It drops pending additions and runs the
                        // topic check right away.
                        if (resCode == -1 && resultIntent != null) {
                            fragment.removedParticipantIds = resultIntent.getLongArrayExtra("participants_removed");
                            fragment.addedParticipants.clear();
                            fragment.checkIfSetTopicNeeded();
                        }
                    } else if (fragment.pagerAdapter != null) {
                        for (int i = 0; i < fragment.pagerAdapter.getCount(); i++) {
                            Fragment frag = fragment.pagerAdapter.getFragment(i);
                            if (frag != null) {
                                frag.onActivityResult(reqCode, resCode, resultIntent);
                            }
                        }
                    }

                    MessageThreadFragment.this.pagerAdapter.setAdapterCallback(null);
                }


                @Override public void onFragmentCreated(int position, Fragment fragment) {

                }

                @Override
                public void onAdapterDone() {

                }
            });
        } else {
            LOG.errorWithThrowable("Adapter not initialized! Can't access Fragments.", null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        pluralsFormatter = ComponentRegistry.INSTANCE.getComponent(this, PluralsFormatterType.class).pluralFormatter();
        super.onCreate(savedInstanceState);

        // Runs only on first creation, because on restore the @State field already holds the saved
        // value.
        if (savedInstanceState == null) {
            mOpenMainAppOnHomeIconClicked = !ServiceLocator.visibility().isAppVisible();
            // When the screen opens while the app is hidden, this fragment's account becomes the
            // active account if it is not already.
            if (mOpenMainAppOnHomeIconClicked && !ServiceLocator.accountManager().getAccount().equals(getAccount())) {
                ServiceLocator.accountManager().setActiveAccount(getAccount());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflator, container, savedInstanceState);
        View contentView = inflator.inflate(R.layout.message_thread_info_with_pager, container, false);

        // The toolbar, pager and tabs are set up before initPager, because initPager creates the
        // adapter only when viewPager is non-null and also uses tabLayout.
        initToolbar((Toolbar) contentView.findViewById(R.id.toolbar));
        viewPager = contentView.findViewById(R.id.work_chat_view_pager);
        tabLayout = contentView.findViewById(R.id.work_chat_tabs);

        initPager(getArguments(), false);

        // Theme defaults to 0. Only the value 1 selects the modal header layout, and the listener
        // checks the same value when setting the text size.
        theme = 0;
        if (getArguments() != null) {
            theme = getArguments().getInt("EXTRA_THEME", theme);
        }

        if (theme == 1) {
            inflator.inflate(R.layout.fab_subtitle_thread_user_info_modal, toolbar, true);
        } else {
            inflator.inflate(R.layout.fab_subtitle_thread_user_info, toolbar, true);
        }
        // Both views are looked up in the toolbar after the header layout is added to it. The
        // state listener and onChatFragmentUpdated write to them directly.
        threadUserInfoView = toolbar.findViewById(R.id.threadUserInfo);
        subtitleView = toolbar.findViewById(R.id.subtitle);

        return contentView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        if (pagerAdapter != null) {
            MessageThreadChatFragment fragment = pagerAdapter.getMessageThreadChatFragment();
            if (fragment != null) {
                handled = fragment.handleOptionsItemSelected(item);
            } else {
                MessagePagerAdapter.LOG.warnWithThrowable("onOptionsItemSelected - call was not handled by any children fragment", null);
            }
        }
        return handled;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (pagerAdapter != null) {
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                Fragment fragment = pagerAdapter.getItem(i);
                if (fragment != null) {
                    fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onSoftKeyboardStateChanged(boolean softKeyboardVisible) {
        super.onSoftKeyboardStateChanged(softKeyboardVisible);

        if (softKeyboardVisible) {
            tabLayout.setVisibility(View.GONE);
        } else {
            MessageThreadChatFragment fragment = pagerAdapter != null ? pagerAdapter.getMessageThreadChatFragment() : null;
            if (fragment != null) {
                long id = fragment.threadId;
                tabLayout.setVisibility(id != -1 ? View.VISIBLE : View.GONE);
            }
        }
        return false;
    }

    @Override
    public void dispatchFragmentAction(Fragment fragment, Intent intent, int requestCode, Bundle args) {
        mActivity.handleFragmentAction(fragment, intent, requestCode, args);
    }

    @Override
    public boolean setPendingIntent(Intent intent) {
        super.setPendingIntent(intent);

        initPager(intent.getExtras(), true);

        if (pagerAdapter != null) {
            MessageThreadChatFragment fragment = pagerAdapter.getMessageThreadChatFragment();

            if (fragment != null) {
                fragment.setPendingIntent(intent);
                return true;
            } else {
                MessagePagerAdapter.LOG.warnWithThrowable("handleIntent - getMessageThreadChatFragment() returned null", null);
            }
        }
        return false;
    }

    /**
     * getMessageCounts gives counts indexed as [them, us]. The blocked notice is used only when
     * there is exactly one contact. The business subtitle appears only if the others have sent at
     * least one message: for example, 3 from them and 5 from us formats with NB="3" and NX="5".
     * Otherwise the result is null and the subtitle is hidden.
     */
    protected String buildSubtitle(List<Participant> contacts, MessageThreadChatFragment chatFragment) {
        int[] nums = chatFragment.getMessageCounts();
        int numByThemMessages = nums[0];
        int numByUsMessages = nums[1];
        String result = null;
        if (contacts != null && contacts.size() == 1 && getAccount().getMessagingIndex().isBlocked(contacts.get(0).contactId)) {
            result = mActivity.getString(R.string.this_contact_is_blocked);
        } else if (chatFragment.isBusinessChat() && numByThemMessages > 0) {
            result = pluralsFormatter.format(R.string.plural_business_chat_subtitle_mixed,
                    "NB", Integer.toString(numByThemMessages),
                    "NX", Integer.toString(numByUsMessages));
        }

        return result;
    }

    @Override
    public boolean onFragmentIntent(Context context, Intent intent) {
        boolean handled = false;
        if (pagerAdapter != null) {
            MessageThreadChatFragment fragment = pagerAdapter.getMessageThreadChatFragment();
            if (fragment != null) {
                handled = fragment.onFragmentIntent(context, intent);
            } else {
                LOG.warnWithThrowable("handleSyncEvent - sync event received but getMessageThreadChatFragment() returned null", null);
            }
            if (intent.getBooleanExtra("EXTRA_HAS_NEW_ATTACHMENTS", false) ||
                    intent.getBooleanExtra("EXTRA_HAS_NEW_IDENTITIES", false)) {
                if (pagerAdapter != null) {
                    // The page-1 fragment is cast to the info fragment and is null if that page
                    // has not been created yet.
                    MessageThreadInfoFragment threadInfoFragment = (MessageThreadInfoFragment) pagerAdapter.getFragment(1);

                    if (threadInfoFragment == null) {
                        MessagePagerAdapter.LOG.warnWithThrowable("getMessageThreadInfoFragment - weak reference does not contain fragment; returning null", null);
                    } else {
                        threadInfoFragment.reloadData();
                    }
                }
                handled = true;
            }
        } else {
            LOG.warnWithThrowable("handleSyncEvent - sync event received but mMessagePagerAdapter is null", null);
        }


        return handled;
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    @Override
    public int getDialogId() {
        return 3825;
    }

    @Override
    protected String getFragmentName() {
        return "MessageThreadFragment";
    }

    @Override
    public int getMenuResId() {
        return R.menu.message_thread_activity;
    }

    /**
     * Returns early if the thread already has a topic. Otherwise it builds a candidate list from
     * the current participants, minus the removed ids, plus the added recipients, and matches it
     * against other threads off the main thread. For example, [A,B,C] minus C plus D gives
     * [A,B,D]. If the task returns [7, 42] and the current thread is 42, then [7] remains and
     * dialog 3838 is shown.
     */
    protected void checkIfSetTopicNeeded() {
        String topic = getTopic();
        if (!TextUtils.isEmpty(topic)) {
            ConstantUtils.logErrorDetail("Topic already set to: ", topic, LOG, null);
            return;
        }

        MessageThreadChatFragment fragment = pagerAdapter.getMessageThreadChatFragment();

        List<Participant> contacts;
        if (fragment != null) {
            contacts = fragment.participants;
        } else {
            MessagePagerAdapter.LOG.warnWithThrowable("getThreadId - getMessageThreadChatFragment() returned null; returning null", null);
            contacts = null;
        }
        if (contacts != null && !contacts.isEmpty()) {
            List<Participant> allContacts = new ArrayList<>();
            allContacts.addAll(contacts);
            if (removedParticipantIds != null && removedParticipantIds.length != 0) {
                // Putting the removed ids in a set makes each participant's userId lookup constant
                // time.
                Set<Long> exitingParticipants = new HashSet<>();
                for (long id : removedParticipantIds) {
                    exitingParticipants.add(id);
                }
                for (Iterator<Participant> it = allContacts.iterator(); it.hasNext(); ) {
                    Participant part = it.next();
                    if (exitingParticipants.contains(part.userId)) {
                        it.remove();
                    }
                }
            }
            allContacts.addAll(getAccount().getMessageUtil().toParticipants(addedParticipants));
            new MatchThreadParticipantsAsyncTask(getAccount(), allContacts, new AsyncCallback() {
                @Override
                public void onResult(Exception ex, Object result) {
                    List<?> threads = (List<?>) result;
                    // Results that arrive after the fragment has exited are dropped, so no dialog
                    // is shown on a screen that has gone.
                    if (!mbIsExited) {
                        // Long.valueOf makes this call remove(Object), removing the current thread
                        // id rather than the element at that index.
                        threads.remove(Long.valueOf(getThreadId()));
                        if (threads.size() > 0) {
                            topicDialogPending = true;
                            betterShowDialog(3838);
                        } else {
                            LOG.debugWithThrowable("checkIfSetTopicNeeded: no matching threads found", null);
                        }
                    }
                }

                @Override
                public void onCancelled() {

                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            return;
        }
        LOG.debugWithThrowable("checkIfSetTopicNeeded: contacts list is empty!", null);
    }

    public ThreadStateListener getThreadStateListener() {
        return threadStateListener;
    }

    /**
     * Reads the id from the adapter, so it can only be called after initPager has created the
     * adapter.
     */
    public long getThreadId() {
        return pagerAdapter.getThreadId();
    }

    /**
     * Returns the chat fragment's topic, or null if there is no chat fragment. It also needs a
     * non-null adapter.
     */
    public String getTopic() {
        MessageThreadChatFragment fragment = pagerAdapter.getMessageThreadChatFragment();

        String result;
        if (fragment != null) {
            result = fragment.topic;
        } else {
            MessagePagerAdapter.LOG.warnWithThrowable("getThreadId - getMessageThreadChatFragment() returned null; returning null", null);
            result = null;
        }
        return result;
    }
}
