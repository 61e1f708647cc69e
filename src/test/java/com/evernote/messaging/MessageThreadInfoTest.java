/*
 * Drives the messaging screens (chat, info page, composer, remove list and chats list) against the
 * message store of a ServiceServer that the ann rule starts and signs her in to. Tests set up
 * chats in one of two ways: by inserting rows straight into an account's database, or by posting
 * to the server's send endpoint as a user's own app would. They then run MessageSyncService's work
 * on the test thread, either with messageSync or, for sends a screen queued, with runQueuedWork,
 * which relies on the QueuedWork shadow recording each queued intent. The screens load
 * asynchronously, so checks go through await, which idles the main looper between polls. Text is
 * matched by shows (the whole text) or showsPart (part of it); in both, a matching view counts
 * only when it is shown.
 */
package com.evernote.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.job.JobWorkItem;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.TextView;

import com.evernote.client.AbstractAccount;
import com.evernote.client.MessageSyncService;
import com.evernote.client.StandInAccounts;
import com.evernote.client.StandInSignIn;
import com.evernote.ui.ContractNoUiActivity;
import com.evernote.util.ServiceLocator;
import com.obnevio.eldaren.R;
import com.obnevio.mine.activity.MineMessageActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import org.json.JSONObject;

import app.draft.NoteIntent;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * A chat's info page, opened as the thread list opens it (the composer intent of an existing thread in manage mode),
 * lists the chat's people; a chat started in the composer, another user's sync of it and a reply in the chat screen go
 * through the service stand-in's message store.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageThreadInfoTest {

    /**
     * For each test, the rule starts the server, signs ann in, makes her account active, and
     * afterwards closes her database and stops the server.
     */
    @Rule
    public final StandInSignIn ann = new StandInSignIn("ann@example.com");

    @Test
    public void aChatsInfoPageListsTheOtherParticipant() throws Exception {
        // The second user only needs to exist on the server; from his account, this test uses just
        // the user id, which goes into the identity row.
        AbstractAccount bob = StandInAccounts.signIn(ann.server, "bob@example.com", "secret");
        // the chat with Bob as the message sync stores it in Ann's database
        SQLiteDatabase db = ann.account.getDatabase().getWritableDatabase();
        // The identity row ties a contact to the second user's id, and the participant row puts
        // identity 1 into thread 7, the thread the intent below opens.
        db.execSQL("INSERT INTO identities (identity_id, contact_id, name, contact_type, user_id) VALUES (?, ?, ?, ?, ?)",
                new Object[]{1, "bob@example.com", "Bob Baker", 2, bob.getUserId()});
        db.execSQL("INSERT INTO message_thread_participants (message_thread_id, participant_id) VALUES (?, ?)", new Object[]{7, 1});

        MessageComposerIntent.ComposerIntentBuilder builder = new MessageComposerIntent.ComposerIntentBuilder(RuntimeEnvironment.getApplication());
        builder.setThreadId(7);
        // Manage mode with a thread id opens the chat's info list instead of the chat itself; the
        // await below looks for that list.
        builder.setManageMode(true);
        Activity thread = Robolectric.buildActivity(MessageThreadActivity.class, builder.build()).setup().get();

        // The info list fills after setup returns, so the check is polled; until then the list is
        // null or does not show the name yet.
        await(() -> {
            ListView list = thread.findViewById(R.id.message_thread_info_list_view);
            return list != null && shows(list, "Bob Baker");
        });
    }

    @Test
    public void aCheckMarkInTheRemoveListStaysWithItsPersonWhenTheListScrolls() throws Exception {
        // a chat with thirty people as the message sync stores it in Ann's database
        SQLiteDatabase db = ann.account.getDatabase().getWritableDatabase();
        // Thirty participants in thread 7, with identity ids 1 to 30 and user ids 1001 to 1030, so
        // that a page-down scroll brings other people into the reused rows.
        for (int i = 1; i <= 30; i++) {
            db.execSQL("INSERT INTO identities (identity_id, contact_id, name, contact_type, user_id) VALUES (?, ?, ?, ?, ?)",
                    new Object[]{i, "p" + i + "@example.com", "Person " + i, 2, 1000 + i});
            db.execSQL("INSERT INTO message_thread_participants (message_thread_id, participant_id) VALUES (?, ?)", new Object[]{7, i});
        }
        // The thread id goes in as a long (7L) under the "ExtraThreadId" key.
        Activity remove = Robolectric.buildActivity(RemoveParticipantActivity.class, new Intent().putExtra("ExtraThreadId", 7L)).setup().get();
        await(() -> remove.findViewById(R.id.message_thread_info_list_view) != null
                && shows(remove.findViewById(R.id.message_thread_info_list_view), "Person 1"));
        ListView list = remove.findViewById(R.id.message_thread_info_list_view);
        // The list has not scrolled yet, so a child index here is also the item position passed to
        // performItemClick.
        int row = 0;
        while (!shows(list.getChildAt(row), "Person 1")) row++;
        list.performItemClick(list.getChildAt(row), row, 0L);

        // a page down the reused rows show other people, none of them checked; back at the top Person 1 is
        list.scrollListBy(list.getHeight());
        // A row that is not Checkable is skipped. A checked row here would mean the check mark
        // followed the reused view rather than its person.
        for (int i = 0; i < list.getChildCount(); i++) {
            assertTrue(!(list.getChildAt(i) instanceof Checkable) || !((Checkable) list.getChildAt(i)).isChecked());
        }
        // Scrolling back by the same height returns to the top, where Person 1's row must still be
        // checked.
        list.scrollListBy(-list.getHeight());
        row = 0;
        while (row < list.getChildCount() && !shows(list.getChildAt(row), "Person 1")) row++;
        assertTrue(((Checkable) list.getChildAt(row)).isChecked());
    }

    @Test
    public void aChatStartedInTheComposerReachesTheService() throws Exception {
        // The recipient address must belong to a registered user for the service to accept the
        // message.
        StandInAccounts.signIn(ann.server, "bob@example.com", "secret");
        // the chats list's new-chat button opens the composer for a new thread
        MessageComposerIntent.ComposerIntentBuilder builder = new MessageComposerIntent.ComposerIntentBuilder(RuntimeEnvironment.getApplication());
        builder.setNewThread(true);
        Activity composer = Robolectric.buildActivity(MessageComposerActivity.class, builder.build()).setup().get();
        ((TextView) composer.findViewById(R.id.message_composer_recipients)).setText("bob@example.com");
        ((TextView) composer.findViewById(R.id.message_composer_message)).setText("Hello Bob");
        // A send first stores the message as outbound and unsent (sent=0), with the recipient in
        // outbound_thread_contacts; the await waits for exactly that one row.
        composer.findViewById(R.id.message_composer_send).performClick();
        await(() -> count(ann.account, "SELECT 1 FROM outbound_messages m INNER JOIN outbound_thread_contacts c"
                + " ON c.outbound_message_id=m.id WHERE c.contact_id='bob@example.com' AND m.sent=0") == 1);

        // Runs the send action at once instead of waiting for the job queue. After it, the row is
        // marked sent, and the sync that follows stores the message again as a thread message.
        messageSync(ann.account, MessageSyncService.SEND_MESSAGE_ACTION); // as the queued job runs
        assertEquals(1, count(ann.account, "SELECT 1 FROM outbound_messages WHERE sent=1"));
        // the service took it: its sync brings it back as the thread's message
        assertEquals(1, count(ann.account, "SELECT 1 FROM messages WHERE message_body='<msg>Hello Bob</msg>'"));
    }

    @Test
    public void theOtherUsersSyncBringsTheChatWithItsSenderToHisChatsList() throws Exception {
        AbstractAccount bob = StandInAccounts.signIn(ann.server, "bob@example.com", "secret");
        // Posted with ann's token, so she is the sender; the chat exists only on the server until
        // the other user's sync fetches it.
        send(ann.user.token, "{\"recipients\":[{\"contactId\":\"bob@example.com\"}],\"body\":\"<msg>Hello Bob</msg>\"}");

        // The chats list reads the active account's database, so the recipient's account must be
        // active before the screen is built.
        ServiceLocator.accountManager().setActiveAccount(bob); // his app, its chats list opened as the main screen opens it
        Activity chats = Robolectric.buildActivity(MineMessageActivity.class, new Intent().putExtra("FRAGMENT_ID", 3750)).setup().get();
        // The sync runs after the list is already on screen, so the list must refresh when the
        // sync ends.
        messageSync(bob, MessageSyncService.SYNC_ACTION); // the list's pull to refresh
        await(() -> {
            ListView list = chats.findViewById(R.id.thread_list_list_view);
            // The sender shows as their address followed by ", ", matched as part of the row's
            // text.
            return showsPart(list, "Hello Bob") && showsPart(list, "ann@example.com, ");
        });
    }

    /**
     * The shadow records each JobWorkItem the chat screen queues, and runQueuedWork runs the send
     * from that record.
     */
    @Test
    @Config(shadows = QueuedWork.class)
    public void aReplyInTheChatScreenIsStoredAsOutboundAndSent() throws Exception {
        StandInAccounts.signIn(ann.server, "bob@example.com", "secret");
        long thread = send(ann.user.token, "{\"recipients\":[{\"contactId\":\"bob@example.com\"}],\"body\":\"<msg>Hi</msg>\"}");
        // Brings the thread into ann's database, so the chat screen can open it by the id that
        // send returned.
        messageSync(ann.account, MessageSyncService.SYNC_ACTION);

        MessageComposerIntent.ComposerIntentBuilder builder = new MessageComposerIntent.ComposerIntentBuilder(RuntimeEnvironment.getApplication());
        builder.setThreadId(thread);
        Activity chat = Robolectric.buildActivity(MessageThreadActivity.class, builder.build()).setup().get();
        await(() -> shows(chat.findViewById(R.id.message_thread_chat_list), "Hi"));
        ((TextView) chat.findViewById(R.id.message_thread_chat_compose)).setText("Lunch at one?");
        chat.findViewById(R.id.message_thread_chat_send).performClick();

        // Runs only the last queued send action; any sync queued alongside it is left in the
        // queue.
        runQueuedWork(); // the send the chat queued stores the reply as outbound and sends it
        assertEquals(1, count(ann.account, "SELECT 1 FROM outbound_messages WHERE sent=1 AND message_body='<msg>Lunch at one?</msg>'"));
        // No outbound message is left unsent, so the reply did not stay queued for a retry.
        assertEquals(0, count(ann.account, "SELECT 1 FROM outbound_messages WHERE sent=0"));
        // the sync's end reloads the chat from the database: the reply, with its sender
        await(() -> shows(chat.findViewById(R.id.message_thread_chat_list), "Lunch at one?")
                && showsPart(chat.findViewById(R.id.message_thread_chat_list), "ann@example.com, "));
    }

    @Test
    @Config(shadows = QueuedWork.class)
    public void aReplyTheServiceRefusesIsReportedInTheChat() throws Exception {
        // a chat on Ann's device that the service does not hold
        ann.account.getDatabase().getWritableDatabase().execSQL("INSERT INTO message_threads (message_thread_id) VALUES (?)", new Object[]{7});
        MessageComposerIntent.ComposerIntentBuilder builder = new MessageComposerIntent.ComposerIntentBuilder(RuntimeEnvironment.getApplication());
        builder.setThreadId(7);
        Activity chat = Robolectric.buildActivity(MessageThreadActivity.class, builder.build()).setup().get();
        ((TextView) chat.findViewById(R.id.message_thread_chat_compose)).setText("Anyone there?");
        chat.findViewById(R.id.message_thread_chat_send).performClick();

        runQueuedWork();
        // A refused reply shows the try_again text as a toast.
        assertEquals(chat.getString(R.string.try_again), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(shadows = QueuedWork.class)
    public void aChatToAnUnknownAddressIsNotSentAgainWithAReplyInAnotherChat() throws Exception {
        StandInAccounts.signIn(ann.server, "bob@example.com", "secret");
        long thread = send(ann.user.token, "{\"recipients\":[{\"contactId\":\"bob@example.com\"}],\"body\":\"<msg>Hi</msg>\"}");
        MessageComposerIntent.ComposerIntentBuilder start = new MessageComposerIntent.ComposerIntentBuilder(RuntimeEnvironment.getApplication());
        start.setNewThread(true);
        Activity composer = Robolectric.buildActivity(MessageComposerActivity.class, start.build()).setup().get();
        ((TextView) composer.findViewById(R.id.message_composer_recipients)).setText("nobody@example.com");
        ((TextView) composer.findViewById(R.id.message_composer_message)).setText("Anyone there?");
        composer.findViewById(R.id.message_composer_send).performClick();
        // The message to the unknown address is the only outbound row at this point.
        await(() -> count(ann.account, "SELECT 1 FROM outbound_messages") == 1);
        // The service refuses this send. The test then checks that the refused message does not
        // make a later reply in another chat fail.
        messageSync(ann.account, MessageSyncService.SEND_MESSAGE_ACTION); // the service refuses the unknown address

        MessageComposerIntent.ComposerIntentBuilder builder = new MessageComposerIntent.ComposerIntentBuilder(RuntimeEnvironment.getApplication());
        builder.setThreadId(thread);
        Activity chat = Robolectric.buildActivity(MessageThreadActivity.class, builder.build()).setup().get();
        await(() -> shows(chat.findViewById(R.id.message_thread_chat_list), "Hi"));
        // Clears earlier toasts, so a try_again toast seen later can only come from the reply's
        // send.
        ShadowToast.reset();
        ((TextView) chat.findViewById(R.id.message_thread_chat_compose)).setText("Lunch at one?");
        chat.findViewById(R.id.message_thread_chat_send).performClick();
        runQueuedWork();
        await(() -> shows(chat.findViewById(R.id.message_thread_chat_list), "Lunch at one?"));
        // A refused message resent along with this reply would make the reply's send fail and show
        // try_again.
        assertNotEquals(chat.getString(R.string.try_again), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aThreadChangeTheServiceRefusesIsNotSentAgain() throws Exception {
        // a rename of a chat that the service does not hold
        ann.account.getDatabase().getWritableDatabase().execSQL("INSERT INTO outbound_message_thread_changes"
                + " (message_thread_id, string_value, change_type, identity_id) VALUES (7, 'Trip', 1, 0)");
        messageSync(ann.account, MessageSyncService.SEND_MESSAGE_ACTION);
        // The refused change is dropped rather than kept, so a later send does not try it again.
        assertEquals(0, count(ann.account, "SELECT 1 FROM outbound_message_thread_changes"));
    }

    @Test
    public void twoNotesSharedThroughTheComposerShowInTheOtherUsersChat() throws Exception {
        AbstractAccount bob = StandInAccounts.signIn(ann.server, "bob@example.com", "secret");
        // saveNote files notes in the account's default notebook, which exists only after this
        // first sync.
        assertTrue(ann.sync()); // her default notebook
        assertTrue(ann.saveNote("n1", "Packing list"));
        assertTrue(ann.saveNote("n2", "Route"));
        // the composer as Share of two selected notes opens it (NoteListFragment.shareNotes)
        MessageComposerIntent.Builder share = new MessageComposerIntent.Builder(RuntimeEnvironment.getApplication());
        share.setNoteGuids(new ArrayList<>(Arrays.asList("n1", "n2")));
        share.setNoteTitles(new ArrayList<>(Arrays.asList("Packing list", "Route")));
        Activity composer = Robolectric.buildActivity(MessageComposerActivity.class, share.build()).setup().get();
        ((TextView) composer.findViewById(R.id.message_composer_recipients)).setText("bob@example.com");
        ((TextView) composer.findViewById(R.id.message_composer_message)).setText("Two notes");
        composer.findViewById(R.id.message_composer_send).performClick();
        // One attachment row per shared note, so two rows mean both notes went into the outbound
        // message.
        await(() -> count(ann.account, "SELECT 1 FROM outbound_message_attachments") == 2);
        messageSync(ann.account, MessageSyncService.SEND_MESSAGE_ACTION);

        ServiceLocator.accountManager().setActiveAccount(bob);
        // The recipient's sync runs with his account active, so the chat screen reads his
        // database.
        messageSync(bob, MessageSyncService.SYNC_ACTION);
        MessageComposerIntent.ComposerIntentBuilder builder = new MessageComposerIntent.ComposerIntentBuilder(RuntimeEnvironment.getApplication());
        try (Cursor c = bob.getDatabase().getReadableDatabase().rawQuery("SELECT message_thread_id FROM message_threads", null)) {
            assertTrue(c.moveToFirst());
            // The shared message started the only thread in his database, so the first row's id is
            // that chat.
            builder.setThreadId(c.getLong(0));
        }
        Activity chat = Robolectric.buildActivity(MessageThreadActivity.class, builder.build()).setup().get();
        ListView list = chat.findViewById(R.id.message_thread_chat_list);
        await(() -> shows(list, "Two notes") && shows(list, "Packing list") && shows(list, "Route"));
        // a tap on a shared note hands its note link (Ann's note) to the screen that opens note links; Bob's account
        // doesn't hold the note, so no note screen opens and he is told so
        int row = 0;
        while (!"Packing list".equals(((java.util.Map<?, ?>) list.getItemAtPosition(row)).get("text"))) row++;
        // The position is found from the adapter items, which are maps holding a "text" key. The
        // list has not scrolled, so getChildAt with that same index gives the row's view.
        list.performItemClick(list.getChildAt(row), row, 0L);
        Intent open = shadowOf(chat).getNextStartedActivity();
        assertEquals(ContractNoUiActivity.class.getName(), open.getComponent().getClassName());
        // The second path segment of the link is the owner's user id, here ann's, because the note
        // is hers.
        assertEquals(String.valueOf(ann.account.getUserId()), open.getData().getPathSegments().get(1));
        assertEquals("n1", NoteIntent.from(open).getGuid());
        Activity link = Robolectric.buildActivity(ContractNoUiActivity.class, open).setup().get();
        // Idling lets the link screen finish its lookup. It then finishes without starting any
        // screen and shows the not-found toast.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(link.isFinishing());
        assertNull(shadowOf(link).getNextStartedActivity());
        assertEquals("Note not found. It may have been deleted or moved.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theChatsListShowsEachChatsNewestMessageWithTheNewestChatOnTop() throws Exception {
        StandInAccounts.signIn(ann.server, "bob@example.com", "secret");
        StandInAccounts.signIn(ann.server, "cat@example.com", "secret");
        long withBob = send(ann.user.token, "{\"recipients\":[{\"contactId\":\"bob@example.com\"}],\"body\":\"<msg>Hello Bob</msg>\"}");
        send(ann.user.token, "{\"recipients\":[{\"contactId\":\"cat@example.com\"}],\"body\":\"<msg>Hello Cat</msg>\"}");
        // A reply sent by thread id into the first chat, so that chat's newest message ("Lunch at
        // one?") is newer than the second chat's ("Hello Cat").
        send(ann.user.token, "{\"threadId\":" + withBob + ",\"body\":\"<msg>Lunch at one?</msg>\"}");
        messageSync(ann.account, MessageSyncService.SYNC_ACTION);
        ListView list = Robolectric.buildActivity(MineMessageActivity.class, new Intent().putExtra("FRAGMENT_ID", 3750)).setup().get()
                .findViewById(R.id.thread_list_list_view);
        // rowOf gives -1 for a missing text, so the >= 0 check keeps a missing row from passing as
        // the top row.
        await(() -> rowOf(list, "Lunch at one?") >= 0 && rowOf(list, "Lunch at one?") < rowOf(list, "Hello Cat"));
        // Each chat's row shows only its newest message, so the older "Hello Bob" must not appear.
        assertTrue(!showsPart(list, "Hello Bob"));
    }

    @Test
    public void aChatDeletedInTheChatsListStaysGoneAfterTheMessageSync() throws Exception {
        AbstractAccount bob = StandInAccounts.signIn(ann.server, "bob@example.com", "secret");
        StandInAccounts.signIn(ann.server, "cat@example.com", "secret");
        long withBob = send(ann.user.token, "{\"recipients\":[{\"contactId\":\"bob@example.com\"}],\"body\":\"<msg>Hello Bob</msg>\"}");
        send(ann.user.token, "{\"recipients\":[{\"contactId\":\"cat@example.com\"}],\"body\":\"<msg>Hello Cat</msg>\"}");
        messageSync(ann.account, MessageSyncService.SYNC_ACTION);
        // The same intent is used again below to reopen the chats list.
        Intent open = new Intent().putExtra("FRAGMENT_ID", 3750);
        Activity chats = Robolectric.buildActivity(MineMessageActivity.class, open).setup().get();
        ListView list = chats.findViewById(R.id.thread_list_list_view);
        await(() -> showsPart(list, "Hello Bob") && showsPart(list, "Hello Cat"));

        // long press on Bob's chat, Delete chat in its menu, Delete in the question
        int row = rowOf(list, "Hello Bob");
        // The long press is delivered through the list's listener, and the context menu item then
        // goes to the activity as a context-menu selection.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row), row, 0L);
        chats.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(R.id.delete_chat_thread));
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        // The chat holds two participants: ann and the other user.
        assertEquals("Delete this chat with 2 people from your chats list? You stay in the chat.",
                ((TextView) question.findViewById(android.R.id.message)).getText().toString());
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> !showsPart(list, "Hello Bob") && showsPart(list, "Hello Cat"));

        messageSync(ann.account, MessageSyncService.SYNC_ACTION); // the service keeps the deletion
        // After the sync, exactly one thread keeps a positive max_deleted_message_id, the mark of
        // the deletion.
        assertEquals(1, count(ann.account, "SELECT 1 FROM message_threads WHERE max_deleted_message_id > 0"));
        // A freshly built list reads only what the database now holds, so the deletion must have
        // survived the sync.
        ListView reopened = Robolectric.buildActivity(MineMessageActivity.class, open).setup().get().findViewById(R.id.thread_list_list_view);
        await(() -> showsPart(reopened, "Hello Cat"));
        assertTrue(!showsPart(reopened, "Hello Bob"));

        // Bob writes again: the chat is back, and opened it shows only what came after its deletion
        send(bob.getInfo().getAuthToken(), "{\"threadId\":" + withBob + ",\"body\":\"<msg>See you</msg>\"}");
        messageSync(ann.account, MessageSyncService.SYNC_ACTION);
        MessageComposerIntent.ComposerIntentBuilder builder = new MessageComposerIntent.ComposerIntentBuilder(RuntimeEnvironment.getApplication());
        builder.setThreadId(withBob);
        ListView chat = Robolectric.buildActivity(MessageThreadActivity.class, builder.build()).setup().get().findViewById(R.id.message_thread_chat_list);
        await(() -> shows(chat, "See you"));
        // Messages from before the deletion stay hidden in the chat that came back.
        assertTrue(!shows(chat, "Hello Bob"));
    }

    @Test
    public void theChatsListTakesTheSecondPaneAfterTheChatOnItsTappedLastRowWasDeleted() throws Exception {
        StandInAccounts.signIn(ann.server, "bob@example.com", "secret");
        StandInAccounts.signIn(ann.server, "cat@example.com", "secret");
        send(ann.user.token, "{\"recipients\":[{\"contactId\":\"bob@example.com\"}],\"body\":\"<msg>Hello Bob</msg>\"}");
        send(ann.user.token, "{\"recipients\":[{\"contactId\":\"cat@example.com\"}],\"body\":\"<msg>Hello Cat</msg>\"}");
        messageSync(ann.account, MessageSyncService.SYNC_ACTION);
        MineMessageActivity chats = Robolectric.buildActivity(MineMessageActivity.class, new Intent().putExtra("FRAGMENT_ID", 3750)).setup().get();
        ListView list = chats.findViewById(R.id.thread_list_list_view);
        await(() -> showsPart(list, "Hello Bob") && showsPart(list, "Hello Cat"));

        // a tap on the last row, then that chat deleted: the list ends one row before the tapped one
        int last = list.getCount() - 1;
        list.performItemClick(list.getChildAt(last), last, 0L);
        int row = rowOf(list, "Hello Bob");
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row), row, 0L);
        chats.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(R.id.delete_chat_thread));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> list.getCount() == last);

        // the second pane shows: the tapped row is gone, so no row is selected
        MessageThreadListFragment fragment = (MessageThreadListFragment) chats.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MessageThreadListFragment).findFirst().get();
        // The second pane is shown after the tapped position is past the end of the list. Nothing
        // may be checked, and the remaining chat still shows.
        fragment.onSyncVisibilityChanged(true);
        assertEquals(ListView.INVALID_POSITION, list.getCheckedItemPosition());
        assertTrue(showsPart(list, "Hello Cat"));
    }

    @Test
    public void eachChatsRowNamesThePeopleTheChatIsWith() throws Exception {
        StandInAccounts.signIn(ann.server, "bob@example.com", "secret");
        StandInAccounts.signIn(ann.server, "cat@example.com", "secret");
        send(ann.user.token, "{\"recipients\":[{\"contactId\":\"bob@example.com\"}],\"body\":\"<msg>Hello</msg>\"}");
        send(ann.user.token, "{\"recipients\":[{\"contactId\":\"cat@example.com\"}],\"body\":\"<msg>Hello</msg>\"}");
        messageSync(ann.account, MessageSyncService.SYNC_ACTION);
        ListView list = Robolectric.buildActivity(MineMessageActivity.class, new Intent().putExtra("FRAGMENT_ID", 3750)).setup().get()
                .findViewById(R.id.thread_list_list_view);
        // Each row must show the other participant's address as its whole text.
        await(() -> shows(list, "bob@example.com") && shows(list, "cat@example.com"));
    }

    @Test
    public void aChatBackAfterDeleteChatListsOnItsInfoPageOnlyTheNotesSharedSince() throws Exception {
        AbstractAccount bob = StandInAccounts.signIn(ann.server, "bob@example.com", "secret");
        long withBob = send(ann.user.token, "{\"recipients\":[{\"contactId\":\"bob@example.com\"}],\"body\":\"<msg>Two notes</msg>\",\"attachments\":"
                + "[{\"guid\":\"n1\",\"type\":1,\"title\":\"Packing list\"},{\"guid\":\"n2\",\"type\":1,\"title\":\"Route\"}]}");
        messageSync(ann.account, MessageSyncService.SYNC_ACTION);
        Activity chats = Robolectric.buildActivity(MineMessageActivity.class, new Intent().putExtra("FRAGMENT_ID", 3750)).setup().get();
        ListView list = chats.findViewById(R.id.thread_list_list_view);
        // Waits until the chat's row shows at an index above 0.
        await(() -> rowOf(list, "Two notes") > 0);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(rowOf(list, "Two notes")), rowOf(list, "Two notes"), 0L);
        chats.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(R.id.delete_chat_thread));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The deleted chat's row is gone from the list.
        await(() -> rowOf(list, "Two notes") < 0);

        // Bob shares a note after the deletion: the chat is back, and its info page lists only his note
        send(bob.getInfo().getAuthToken(), "{\"threadId\":" + withBob + ",\"body\":\"<msg>A map for you</msg>\",\"attachments\":"
                + "[{\"guid\":\"n3\",\"type\":1,\"title\":\"Map\"}]}");
        messageSync(ann.account, MessageSyncService.SYNC_ACTION);
        MessageComposerIntent.ComposerIntentBuilder builder = new MessageComposerIntent.ComposerIntentBuilder(RuntimeEnvironment.getApplication());
        builder.setThreadId(withBob);
        // Manage mode opens the returned chat's info page, where the shared notes are listed.
        builder.setManageMode(true);
        Activity info = Robolectric.buildActivity(MessageThreadActivity.class, builder.build()).setup().get();
        // Waits for a text reading exactly "Notes" on the info page before checking which notes it
        // lists.
        await(() -> info.findViewById(R.id.message_thread_info_list_view) != null && shows(info.findViewById(R.id.message_thread_info_list_view), "Notes"));
        ListView infoList = info.findViewById(R.id.message_thread_info_list_view);
        // The notes shared before the deletion must not be listed; only the note shared afterwards
        // is.
        assertTrue(!showsPart(infoList, "Packing list") && !showsPart(infoList, "Route"));
        assertTrue(shows(infoList, "Map"));
    }

    /** Runs the message sync service's work of this action for the account, as its queued job runs. */
    private static void messageSync(AbstractAccount account, String action) {
        // putAccountInIntent returns the intent, which then carries the account the action runs
        // for.
        Intent intent = ServiceLocator.accountManager().putAccountInIntent(new Intent(action), account);
        // Runs the action's work synchronously on the test thread. The idle that follows runs what
        // the sync posted to the main thread, such as screen reloads.
        Robolectric.buildService(MessageSyncService.class).create().get().onHandleWork(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The OS's job queue: keeps the intent of each work item that the app queues. */
    @Implements(JobWorkItem.class)
    public static class QueuedWork {
        /**
         * Static because Robolectric creates one shadow per JobWorkItem; the list collects intents
         * from all of them.
         */
        static final List<Intent> intents = new ArrayList<>();
        /**
         * Robolectric sets this to the JobWorkItem the shadow belongs to, so the real constructor
         * can be run on it.
         */
        @RealObject
        private JobWorkItem item;

        @Implementation
        protected void __constructor__(Intent intent) {
            // Recorded before the real constructor runs, in the order the items were queued.
            intents.add(intent);
            // The real constructor still runs, so the queued item keeps its intent.
            Shadow.invokeConstructor(JobWorkItem.class, item, ReflectionHelpers.ClassParameter.from(Intent.class, intent));
        }
    }

    /** Runs the send that the app queued last, as its job runs (a chat's own background steps may queue a sync after it). */
    private static void runQueuedWork() {
        // Searches back from the newest item for a send action. For example, with [SYNC, SEND,
        // SYNC] it starts at index 2, moves to 1 and runs the send. A queue holding no send action
        // would drive the index below zero.
        int send = QueuedWork.intents.size() - 1;
        while (!MessageSyncService.SEND_MESSAGE_ACTION.equals(QueuedWork.intents.get(send).getAction())) send--;
        // Removing the intent keeps a later call from running the same send again.
        Robolectric.buildService(MessageSyncService.class).create().get().onHandleWork(QueuedWork.intents.remove(send));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A message that the user sends through the stand-in's message store, as another user's app does; its thread's id. */
    private long send(String token, String json) throws Exception {
        // Posts the JSON body to the message store's send endpoint, with the sender's token in the
        // auth header.
        HttpURLConnection c = (HttpURLConnection) new URL(ann.server.url() + "/third/message-store/send").openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("auth", token);
        c.setDoOutput(true);
        c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        // The response is JSON whose threadId is the chat's id, either new or the one given in the
        // body.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getLong("threadId");
    }

    /**
     * Returns the number of rows the query yields, so "SELECT 1 ..." counts the matching rows.
     */
    private static int count(AbstractAccount account, String sql) {
        try (Cursor c = account.getDatabase().getReadableDatabase().rawQuery(sql, null)) {
            return c.getCount();
        } catch (java.io.IOException e) {
            // Turns the checked exception into an unchecked one, so count can be used inside
            // await's BooleanSupplier lambdas, which cannot throw checked exceptions.
            throw new IllegalStateException(e);
        }
    }

    /** The list row (child) that shows a text holding this one; -1 for none. */
    private static int rowOf(ListView list, String text) {
        // Only rows laid out as children are searched, so a row scrolled out of view counts as
        // missing.
        for (int row = 0; row < list.getChildCount(); row++) {
            if (showsPart(list.getChildAt(row), text)) {
                return row;
            }
        }
        return -1;
    }

    /**
     * Searches the view tree depth-first; a TextView whose text contains the part counts only if
     * it is shown.
     */
    private static boolean showsPart(View view, String part) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(part)) {
            // A matching but hidden view gives false here, and the caller's loop goes on with the
            // next sibling.
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsPart(((ViewGroup) view).getChildAt(i), part)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean shows(View view, String text) {
        // The same search as showsPart, but the text must match exactly, so "Hi" does not match
        // "Hi there".
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 200 times at 50 ms, about ten seconds; each pass first idles the main looper
        // so posted loads and list updates run.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Checks once more after the loop, so a condition that never came true fails the test.
        assertTrue(done.getAsBoolean());
    }
}
