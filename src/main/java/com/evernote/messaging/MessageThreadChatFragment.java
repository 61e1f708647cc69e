package com.evernote.messaging;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.viewpager.widget.ViewPager;

import com.evernote.client.AbstractAccount;
import com.evernote.client.MessageSyncService;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernotePreferenceActivity;
import com.evernote.util.ToastUtils;
import com.obnevio.eldaren.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.value.ContactType;
import logging.TaggedLogger;
import messages.OutgoingMessage;
import messagestore.ContextType;
import messagestore.MessageAttachment;
import notelink.NoteLinkBuilder;

/**
 * The chat page of a thread: its messages, oldest first, and a box to send a new one. After each
 * load it tells the host's ThreadStateListener, which titles the toolbar.
 */
public class MessageThreadChatFragment extends EvernoteFragment {

    static final TaggedLogger LOGGER = TaggedLogger.forClass(MessageThreadChatFragment.class);

    private static final int DIALOG_SET_TOPIC = 3838;

    public long threadId = -1;
    public long outboundThreadId = -1;
    public List<Participant> participants;
    public String topic;
    /** A note or notebook to share into the chat, with its type; shareSent once it went out. */
    public MessageAttachment pendingShare;
    public ContextType pendingShareType;
    public boolean shareSent;
    /**
     * The person being added to or removed from the thread (-1: none), the kind of contact picked, and whether the
     * change is being written.
     */
    public long addedContactId = -1;
    public long removedContactId = -1;
    public ContactType contactType = ContactType.NONE;
    public volatile boolean isSyncing;
    private boolean businessChat;
    /** Set by the pager; told after each load. */
    MessageThreadFragment.ThreadStateListener threadStateListener;
    private final int[] messageCounts = new int[2];

    /**
     * The rows: each message's text ("text") over its sender and time ("from"), followed by the notes shared with it
     * (their title over "Shared note", with the note's "guid", owner "user" and "shard").
     */
    private final List<Map<String, String>> messages = new ArrayList<>();
    private SimpleAdapter adapter;
    private EditText composeView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.message_thread_chat_layout, container, false);
        adapter = new SimpleAdapter(inflater.getContext(), messages, android.R.layout.simple_list_item_2,
                new String[]{"text", "from"}, new int[]{android.R.id.text1, android.R.id.text2});
        ListView list = root.findViewById(R.id.message_thread_chat_list);
        list.setAdapter(adapter);
        // a shared note's link (its owner, shard and guid) goes where the app opens note links: the note screen when the
        // account holds the note, else a word that it wasn't found
        list.setOnItemClickListener((parent, view, position, rowId) -> {
            Map<String, String> row = messages.get(position);
            if (row.containsKey("guid")) {
                startActivity(new Intent("com.obnevio.action.OPEN_NOTE_LINK", Uri.parse(NoteLinkBuilder.build(row.get("guid"), row.get("user"),
                        row.get("shard"))), getActivity(), com.evernote.ui.ContractNoUiActivity.class));
            }
        });
        composeView = root.findViewById(R.id.message_thread_chat_compose);
        root.findViewById(R.id.message_thread_chat_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        init(getArguments(), false);
        return root;
    }

    /** Shows the thread named by "ExtraThreadId" (-1: a new chat), reloading it. */
    public void init(Bundle args, boolean isIntent) {
        if (args != null) {
            threadId = args.getLong("ExtraThreadId", threadId);
        }
        load();
    }

    public long getThreadId() {
        return threadId;
    }

    /** nums[0]: messages by the other people, nums[1]: by the user. */
    public int[] getMessageCounts() {
        return messageCounts;
    }

    /** Every other person of the thread is in the user's business. */
    public boolean isBusinessChat() {
        return businessChat;
    }

    private void load() {
        final AbstractAccount account = getAccount();
        final Context context = getActivity();
        final long id = threadId;
        new Thread() {
            @Override
            public void run() {
                final List<Map<String, String>> loadedMessages = new ArrayList<>();
                final int[] counts = new int[2];
                final List<Participant> loadedParticipants = new ArrayList<>();
                boolean business = id > 0 && account.getInfo().isBusinessAccount();
                String loadedTopic = null;
                if (id > 0) {
                    for (ParticipantEntry entry : account.getMessageUtil().getParticipants(context, id)) {
                        if (entry.userId != account.getUserId()) {
                            loadedParticipants.add(entry.toParticipant());
                            business &= entry.sameBusiness;
                        }
                    }
                    try {
                        Map<Long, List<Map<String, String>>> notes = new HashMap<>();
                        Cursor cursor = account.getDatabase().getReadableDatabase().rawQuery(
                                MessageThreadQueries.noteAttachmentsQuery + " ORDER BY ordering", new String[]{String.valueOf(id)});
                        try {
                            while (cursor.moveToNext()) {
                                Map<String, String> row = new HashMap<>();
                                row.put("text", cursor.getString(0));
                                row.put("from", context.getString(R.string.message_thread_chat_shared_note));
                                row.put("guid", cursor.getString(1));
                                row.put("shard", cursor.getString(5));
                                row.put("user", cursor.getString(6));
                                notes.computeIfAbsent(cursor.getLong(4), k -> new ArrayList<>()).add(row);
                            }
                        } finally {
                            cursor.close();
                        }
                        cursor = account.getDatabase().getReadableDatabase().rawQuery(
                                "SELECT m.sender_id, m.message_body, m.sent_at, (SELECT CASE WHEN i.name <> '' THEN i.name"
                                        + " ELSE i.contact_id END FROM identities i WHERE i.user_id=m.sender_id LIMIT 1),"
                                        + " m.message_id FROM messages m LEFT JOIN message_threads t ON t.message_thread_id=m.message_thread_id"
                                        + " WHERE m.message_thread_id=? AND m.message_id > MAX(IFNULL(t.max_deleted_message_id, 0),"
                                        + " IFNULL(t.local_max_deleted_message_id, 0)) ORDER BY m.sent_at",
                                new String[]{String.valueOf(id)});
                        try {
                            while (cursor.moveToNext()) {
                                counts[cursor.getLong(0) == account.getUserId() ? 1 : 0]++;
                                Map<String, String> row = new HashMap<>();
                                row.put("text", plainText(cursor.getString(1)));
                                row.put("from", cursor.getString(3) + ", " + DateUtils.formatDateTime(context, cursor.getLong(2),
                                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL));
                                loadedMessages.add(row);
                                if (notes.containsKey(cursor.getLong(4))) {
                                    loadedMessages.addAll(notes.get(cursor.getLong(4)));
                                }
                            }
                        } finally {
                            cursor.close();
                        }
                        cursor = account.getDatabase().getReadableDatabase().rawQuery(
                                "SELECT name FROM message_threads WHERE message_thread_id=?", new String[]{String.valueOf(id)});
                        try {
                            loadedTopic = cursor.moveToFirst() ? cursor.getString(0) : null;
                        } finally {
                            cursor.close();
                        }
                    } catch (IOException e) {
                        throw new IllegalStateException(e);
                    }
                }
                final String newTopic = loadedTopic;
                final boolean newBusiness = business;
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        messages.clear();
                        messages.addAll(loadedMessages);
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        messageCounts[0] = counts[0];
                        messageCounts[1] = counts[1];
                        participants = loadedParticipants;
                        topic = newTopic;
                        businessChat = newBusiness;
                        notifyHost();
                    }
                });
            }
        }.start();
    }

    /** Shows (View.VISIBLE) or hides the progress bar while the thread's people are changed. */
    public void setProgressVisibility(int visibility) {
        setWindowFocusProgress(visibility == View.VISIBLE);
    }

    private void notifyHost() {
        if (threadStateListener != null) {
            threadStateListener.onChatFragmentUpdated(this);
        }
    }

    /** A message body's text, without its markup ("<msg>...</msg>"). */
    static String plainText(String body) {
        return body == null ? "" : Html.fromHtml(body, Html.FROM_HTML_MODE_LEGACY).toString().trim();
    }

    /** Queues the text as a message of the thread for MessageSyncService to store and send; the sync's end shows it. */
    private void send() {
        String text = composeView.getText().toString().trim();
        if (text.isEmpty() || threadId <= 0) {
            return;
        }
        OutgoingMessage message = new OutgoingMessage();
        message.setBody("<msg>" + TextUtils.htmlEncode(text) + "</msg>");
        message.setMessageThreadId(threadId);
        MessageSyncService.sendMessage(getAccount(), message, null);
        composeView.setText("");
    }

    /** Thread info is offered only for a thread that exists. */
    public void prepareOptionsMenu(Menu menu) {
        MenuItem info = menu.findItem(R.id.thread_info);
        if (info != null) {
            info.setVisible(threadId > 0);
        }
    }

    public boolean handleOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.thread_info) {
            // the info page is page 1 of the host's pager
            ViewPager pager = getActivity().findViewById(R.id.work_chat_view_pager);
            pager.setCurrentItem(1);
            return true;
        } else if (item.getItemId() == R.id.settings) {
            startActivity(new Intent(getActivity(), EvernotePreferenceActivity.class));
            return true;
        }
        return false;
    }

    /** The topic dialog: names the thread so threads with the same people can be told apart. */
    @Override
    public Dialog buildDialog(int id) {
        if (id != DIALOG_SET_TOPIC) {
            return super.buildDialog(id);
        }
        final EditText input = new EditText(getActivity());
        input.setText(topic);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.message_thread_set_topic_title)
                .setView(input)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveTopic(input.getText().toString().trim());
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    private void saveTopic(final String newTopic) {
        final AbstractAccount account = getAccount();
        final long id = threadId;
        new Thread() {
            @Override
            public void run() {
                try {
                    account.getDatabase().getWritableDatabase().execSQL(
                            "UPDATE message_threads SET name=? WHERE message_thread_id=?", new Object[]{newTopic, id});
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
                MessageSyncService.requestSync(account, id);
            }
        }.start();
        topic = newTopic;
        notifyHost();
    }

    /**
     * Sync results of this thread reload it; a send of this chat that failed (the broadcast names the thread of its
     * send) is reported as the composer reports one.
     */
    @Override
    public boolean onFragmentIntent(Context context, Intent intent) {
        load();
        if (intent.getStringExtra("message") != null && intent.getLongExtra(MessageSyncService.EXTRA_THREAD_ID, -1) == threadId
                && isAdded()) {
            ToastUtils.show(R.string.try_again);
        }
        return true;
    }

    @Override
    public boolean setPendingIntent(Intent intent) {
        super.setPendingIntent(intent);
        init(intent.getExtras(), true);
        return true;
    }
}
