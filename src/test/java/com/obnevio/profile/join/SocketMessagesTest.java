package com.obnevio.profile.join;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.android.room.entity.Solvira;
import com.evernote.android.room.types.KollectionType;
import com.evernote.client.AbstractAccount;
import com.evernote.client.StandInAccounts;
import com.evernote.client.StandInSignIn;
import com.evernote.client.SyncService;
import com.evernote.note.composer.draft.NoteDraft;
import com.evernote.note.composer.draft.NoteMetaInfo;
import com.evernote.ui.cooperation.CooperationSpaceDetailActivity;
import com.evernote.ui.helper.SessionHelper;
import com.evernote.ui.helper.URIBrokerActivity;
import com.evernote.ui.landing.LandingActivityV7;
import com.evernote.ui.note.CeNoteFragment;
import com.evernote.util.ServiceLocator;
import com.google.gson.JsonObject;
import com.obnevio.eldaren.R;
import com.obnevio.eldaren.activity.PublishSolviraActivity;
import com.obnevio.eldaren.activity.SolviraMessageActivity;
import com.obnevio.eldaren.bean.ResponseJson;
import com.obnevio.eldaren.mine.activity.NewMineActivity;
import com.obnevio.eldaren.repository.CollectionsThroughTheServiceTest;
import com.obnevio.eldaren.repository.SolviraRoomRepository;
import com.obnevio.eldaren.repository.network.CollectorOperateRepository;
import com.obnevio.eldaren.repository.network.SolviraOperateNetRepository;
import com.obnevio.eldaren.repository.network.body.PublishCollectionItemBatchRequest;
import com.obnevio.eldaren.repository.network.body.RoomListResponse;
import com.obnevio.eldaren.viewmodel.SolviraMessageViewModel;
import com.obnevio.mine.activity.MineMessageActivity;
import com.obnevio.velvitra.request.VelviTraRequest;
import com.obnevio.retrofit.bean.velvitra.UpdateDataBean;
import com.obnevio.velvitra.request.VelvitraRequestManager;
import com.obnevio.websocket.bean.WebSocketReceiveBean;
import com.obnevio.websocket.db.WebSocketDao;
import com.obnevio.websocket.service.WebSocketService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import app.network.ApiClient;
import standin.MessageSocket;
import velvitra.VelviTraHelper;

/**
 * The service's messages over the app's web socket (WebSocketService against the stand-in's socket), two users on one
 * stand-in: each user's app is signed in in turn, as two installs would be.
 */
@RunWith(RobolectricTestRunner.class)
public class SocketMessagesTest {

    /**
     * The rule provides ann's server, user and account, and the server is shared with bob.
     */
    @Rule
    public final StandInSignIn ann = new StandInSignIn("ann@example.com");
    private AbstractAccount bob;
    /**
     * A field rather than a local because it is reassigned and then read inside await lambdas,
     * which can only capture effectively final locals.
     */
    private RecyclerView list;

    @Before
    public void pointTheAppAtTheStandIn() {
        Pref.ABTestSettings.CUSTOM_SERVICE_URL.set(ann.server.url()); // the custom-service setting
        bob = StandInAccounts.signIn(ann.server, "bob@example.com", "secret");
    }

    @Test
    public void theSocketBringsTheSignedInUsersMessageAndTakesItsAcknowledgement() throws Exception {
        // The badge count is checked as a difference, so any count present before the test doesn't
        // matter.
        int unread = WebSocketService.badgeCount();
        // Only create() is run; no start command is sent to the service.
        ServiceController<WebSocketService> socket = Robolectric.buildService(WebSocketService.class).create();
        // The message is queued on the server for ann's user id and is delivered once the socket
        // connects.
        MessageSocket.of(ann.server).push(ann.user.id, MessageSocket.SPACE, MessageSocket.data("2", "s1", ann.user, "Hello", "A message"));
        // Both conditions are needed. The message is stored locally, and the queue for ann is
        // empty again, showing the app acknowledged it.
        await(() -> stored("Hello") != null && MessageSocket.of(ann.server).pendingCount(ann.user.id) == 0);
        assertEquals(unread + 1, WebSocketService.badgeCount());
        socket.destroy(); // a socket closed with its service stays closed
        // Closing takes time, so the test waits before polling the server's connections.
        Thread.sleep(500);
        await(() -> MessageSocket.of(ann.server).getConnections().isEmpty());

        // the Me screen's envelope has the unread dot beside it, and opens the messages: the unread count starts again from 0
        View option = Robolectric.buildActivity(NewMineActivity.class).setup().get().findViewById(R.id.iv_option);
        // The unread dot is taken as the last child of the envelope's parent; the next assert
        // makes sure that child isn't the envelope itself.
        View dot = ((ViewGroup) option.getParent()).getChildAt(((ViewGroup) option.getParent()).getChildCount() - 1);
        assertNotSame(option, dot);
        assertEquals(View.VISIBLE, dot.getVisibility());
        option.performClick();
        assertEquals(0, WebSocketService.badgeCount());
    }

    /** With the network gone for a moment, each of the socket's retries fails at once; the network back, it connects again and brings the message. */
    @Test
    public void theSocketConnectsAgainWhenTheNetworkIsBack() throws Exception {
        // Port 1 on loopback refuses connections, so each attempt fails at once instead of timing
        // out.
        Pref.ABTestSettings.CUSTOM_SERVICE_URL.set("http://127.0.0.1:1"); // no network: nothing answers
        ServiceController<WebSocketService> socket = Robolectric.buildService(WebSocketService.class).create();
        // Waits for exactly 11 "onFailure" log lines under the service's tag. A different number
        // of attempts, or more failures between polls, makes await time out after about 10 s.
        await(() -> ShadowLog.getLogsForTag("WebSocketService").stream().filter(l -> l.msg.contains("onFailure")).count() == 11);
        Pref.ABTestSettings.CUSTOM_SERVICE_URL.set(ann.server.url());
        // A connectivity broadcast stands for the network returning.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The message is pushed only after the reconnect trigger, so storing it shows that a new
        // connection was made.
        MessageSocket.of(ann.server).push(ann.user.id, MessageSocket.SPACE, MessageSocket.data("2", "s1", ann.user, "Hello", "A message"));
        await(() -> stored("Hello") != null);
        socket.destroy();
    }

    @Test
    public void aJoinRequestByTheSpacesLinkReachesItsOwnerWhoseAgreementMakesTheAskerAMember() throws Exception {
        SessionHelper.getInstance().setAccountProfile(null); // the app starts afresh: its sign-in screen names the service
        Robolectric.buildActivity(LandingActivityV7.class).create();
        // Ann is active through the rule, so the space and its notebook "Packing" are hers; its
        // guid is checked again at the end.
        String space = new VelviTraRequest().createSpace("Trip", Collections.singletonList("Packing")).blockingFirst().getSpace().getGuid();
        // The share link is fetched with ann's token; bob later opens it as a VIEW intent.
        String link = ApiClient.getInstance().getVelviTraService().fetchShareLink(ann.user.token, ofSpace(space)).blockingFirst().getShareLink();

        signIn(bob); // opens the link: he agrees to join in the dialog, whose screen sends the request
        Robolectric.buildActivity(URIBrokerActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
        // Advancing the looper's clock by 600 ms runs delayed posts, so the join dialog is showing
        // before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent join;
        // Started intents are taken off the queue until the join screen's intent is found; if none
        // comes, join is null and the loop throws.
        do {
            join = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (!ApplyJoinActivity.class.getName().equals(join.getComponent().getClassName()));
        // Setting up the join screen with that intent is what sends the request to the server.
        Robolectric.buildActivity(ApplyJoinActivity.class, join).setup();
        // One message is now queued for ann: the request.
        await(() -> MessageSocket.of(ann.server).pendingCount(ann.user.id) == 1);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // the launcher, which the link opened too

        signIn(ann.account); // her messages list the request; she agrees
        // The socket is created while ann is active, so it takes her queued request.
        ServiceController<WebSocketService> socket = Robolectric.buildService(WebSocketService.class).create();
        await(() -> stored("Request to join a space") != null);
        list = Robolectric.buildActivity(MineMessageActivity.class).setup().get().findViewById(R.id.message_list);
        // The list shows a single row, the request, which is then agreed to.
        await(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.agree).performClick();
        // Agreeing queues an answer for bob on the server.
        await(() -> MessageSocket.of(ann.server).pendingCount(bob.getUserId()) == 1);
        // The stored request now has agree set to "1".
        assertEquals("1", stored("Request to join a space").getData().getAgree());
        // The socket is closed before bob is made active; receive opens a new one for him.
        socket.destroy();

        signIn(bob); // his app gets the answer and syncs: his space list shows the space
        // receive also syncs, which brings the space into bob's local data that the next query
        // reads.
        receive("Join request accepted");
        assertEquals("Trip", new VelviTraHelper().querySpaces().blockingFirst().get(0).getName());

        // the message, tapped in his list, is marked read and opens the space
        list = Robolectric.buildActivity(MineMessageActivity.class).setup().get().findViewById(R.id.message_list);
        await(() -> list.getChildCount() == 1);
        // The red dot marks the message as unread before it is tapped.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.red_dot).getVisibility());
        list.getChildAt(0).performClick();
        // Waits for both the read flag and the start of a screen.
        await(() -> stored("Join request accepted").getData().isRead()
                && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CooperationSpaceDetailActivity.class.getName(), opened.getComponent().getClassName());
        // The space screen gets the created space's guid under "co_space_id".
        assertEquals(space, opened.getStringExtra("co_space_id"));
    }

    @Test
    public void aRefusedRequestForANoteIsToldToTheAskerByTheOwnersNotice() throws Exception {
        answerBobsRequestForAnnsNote(R.id.refuse);

        // The declined notice names the note by its guid and starts with the owner's email.
        WebSocketReceiveBean notice = receive("Note request declined");
        assertEquals("n1", notice.getData().getGuid());
        assertTrue(notice.getData().getContent().startsWith("ann@example.com declined"));
    }

    @Test
    public void anAgreedRequestForANoteOpensTheNoteWithItsContentForTheAsker() throws Exception {
        answerBobsRequestForAnnsNote(R.id.agree);
        // Bob's app takes the accepted notice and syncs before the list is opened.
        receive("Note request accepted");

        // the notice, tapped in his list, opens the note
        list = Robolectric.buildActivity(MineMessageActivity.class).setup().get().findViewById(R.id.message_list);
        await(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The started screen's class is loaded from the intent and built with that same intent;
        // its note fragment is found by the tag "EVERNOTE_MAIN_FRAGMENT".
        CeNoteFragment note = (CeNoteFragment) ((FragmentActivity) Robolectric.buildActivity(Class.forName(opened.getComponent()
                .getClassName()).asSubclass(FragmentActivity.class), opened).setup().get()).getSupportFragmentManager()
                .findFragmentByTag("EVERNOTE_MAIN_FRAGMENT");
        // The title loads asynchronously, so the test waits until it isn't empty.
        await(() -> note.titleField.getText().length() > 0);
        assertEquals("Packing", note.titleField.getText().toString());
        note.mEditTextContent.getBridge().editorReady(); // the editor page has loaded and is given the note's content
        shadowOf(Looper.getMainLooper()).idle();
        // The last script run in the editor's web view carries "Boots", the body written in
        // answerBobsRequestForAnnsNote.
        assertTrue(shadowOf(note.mEditTextContent.webView).getLastEvaluatedJavascript().contains("Boots"));
    }

    /** Ann's note n1 is synced up; bob asks to read it; ann's messages list the request and she taps agree or refuse; bob's app is signed in again. */
    private void answerBobsRequestForAnnsNote(int answer) throws Exception {
        signIn(ann.account); // ann's note, synced up
        // The first sync brings ann's default notebook, whose guid the draft needs.
        sync(ann.account);
        String notebook = ann.account.info().getDefaultNotebookGuid();
        long now = System.currentTimeMillis();
        // The note body is written to a cache file that the draft is saved from.
        File content = new File(Evernote.getAppContext().getCacheDir(), "n1.enml");
        Files.write(content.toPath(), "<en-note><div>Boots</div></en-note>".getBytes(StandardCharsets.UTF_8));
        // The guid is fixed as "n1" because the request and the notices are checked against it.
        new NoteDraft(new NoteMetaInfo().setGuid("n1").setNotebookGuid(notebook, false).setTitle("Packing")
                .setUserId(ann.account).setCreated(now).setUpdated(now), content, new ArrayList<>(), true, Collections::emptyList).save();
        // The second sync uploads the saved note.
        sync(ann.account);

        signIn(bob); // his app has synced since sign-in; he asks for it
        sync(bob);
        // The join screen is given a scheme with no spaceId; the request for note n1 is then sent
        // by running ShareApplyRunnable directly on the test thread.
        ApplyJoinActivity screen = Robolectric.buildActivity(ApplyJoinActivity.class, new Intent().putExtra("scheme", "yxbj://profile/joinGroup")).setup().get();
        new ShareApplyRunnable(screen, "n1", "link").run();
        // One message, bob's request, is now queued for ann.
        await(() -> MessageSocket.of(ann.server).pendingCount(ann.user.id) == 1);

        signIn(ann.account);
        ServiceController<WebSocketService> socket = Robolectric.buildService(WebSocketService.class).create();
        await(() -> stored("Request to read a note") != null);
        list = Robolectric.buildActivity(MineMessageActivity.class).setup().get().findViewById(R.id.message_list);
        await(() -> list.getChildCount() == 1);
        // The answer parameter is a row view id, R.id.agree or R.id.refuse, so the same steps
        // serve both tests.
        list.getChildAt(0).findViewById(answer).performClick();
        // Ann's answer is now queued for bob.
        await(() -> MessageSocket.of(ann.server).pendingCount(bob.getUserId()) == 1);
        socket.destroy();
        // Bob is left active, so the caller's receive takes his notice.
        signIn(bob);
    }

    @Test
    public void aMemberRemovedFromASpaceHasItRemovedByHisApp() throws Exception {
        String space = new VelviTraRequest().createSpace("Trip", Collections.singletonList("Packing")).blockingFirst().getSpace().getGuid();
        JsonObject invite = ofSpace(space);
        JsonObject member = new JsonObject();
        // The user id is sent as a string in each "inviteUserInfo" entry.
        member.addProperty("requestUserId", String.valueOf(bob.getUserId()));
        com.google.gson.JsonArray members = new com.google.gson.JsonArray();
        members.add(member);
        invite.add("inviteUserInfo", members);
        // The invite is sent with ann's token, making bob a member of the space on the server.
        ApiClient.getInstance().getVelviTraService().inviteUsers(ann.user.token, invite).blockingFirst();
        signIn(bob);
        sync(bob);
        // After bob's sync the space is his only local space.
        assertEquals(1, new VelviTraHelper().querySpaces().blockingFirst().size());

        signIn(ann.account); // removes him, as the member list's remove does
        new VelvitraRequestManager().removeMember(space, bob.getUserId(), null);
        // The removal queues one message for bob.
        await(() -> MessageSocket.of(ann.server).pendingCount(bob.getUserId()) == 1);

        signIn(bob);
        receive("Removed from a space");
        // Taking the notice and syncing leaves bob with no local space.
        assertTrue(new VelviTraHelper().querySpaces().blockingFirst().isEmpty());

        // the envelope's screen lists the collector's notices (likes, follows, saves): the removal is none of them
        SolviraMessageActivity envelope = Robolectric.buildActivity(SolviraMessageActivity.class).setup().get();
        // Waiting for the LiveData to get a value means the zero count below is a loaded empty
        // list, not one that hasn't loaded yet.
        await(() -> new ViewModelProvider(envelope).get(SolviraMessageViewModel.class).getMessageLiveData().getValue() != null);
        assertEquals(0, ((RecyclerView) envelope.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void aJoinLinkToNoSpaceIsRefusedAndItsScreenCloses() throws Exception {
        // the join dialog's yes starts the join screen with the link
        ApplyJoinActivity join = Robolectric.buildActivity(ApplyJoinActivity.class,
                new Intent().putExtra("scheme", "yxbj://profile/joinGroup?spaceId=gone")).setup().get();
        // isFinishing is polled until the join screen closes itself.
        await(join::isFinishing);
        assertEquals("This space does not exist or was deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theOwnersJoinLinkToASpaceWithNoNoteIsRefusedAndOpensNoNote() throws Exception {
        String space = new VelviTraRequest().createSpace("Trip", Collections.singletonList("Packing")).blockingFirst().getSpace().getGuid();
        ApplyJoinActivity join = Robolectric.buildActivity(ApplyJoinActivity.class,
                new Intent().putExtra("scheme", "yxbj://profile/joinGroup?spaceId=" + space)).setup().get();
        // The space was created with a notebook but no note was added.
        await(join::isFinishing);
        assertEquals("This space has no note to open yet", ShadowToast.getTextOfLatestToast());
        // A screen that closes without opening a note leaves no started intent.
        assertNull(shadowOf(join).getNextStartedActivity());
    }

    @Test
    public void theOwnersJoinLinkOpensHerSpacesNoteAndSendsNoRequest() throws Exception {
        signIn(ann.account); // her note (in her notebook, which the sync brings), in a space of hers
        // The sync brings ann's notebook, which saveNote needs.
        sync(ann.account);
        assertTrue(ann.saveNote("n1", "Packing"));
        UpdateDataBean made = new VelviTraRequest().createSpace("Trip", Collections.singletonList("Packing")).blockingFirst();
        // The request body carries the space id, the space's first notebook and the note guids as
        // a JSON array.
        JsonObject add = ofSpace(made.getSpace().getGuid());
        add.addProperty("notebookId", made.getNotebooks().get(0).getGuid());
        com.google.gson.JsonArray notes = new com.google.gson.JsonArray();
        notes.add("n1");
        add.add("noteId", notes);
        ApiClient.getInstance().getVelviTraService().addNotesToNotebook(ann.user.token, add).blockingFirst();

        ApplyJoinActivity join = Robolectric.buildActivity(ApplyJoinActivity.class,
                new Intent().putExtra("scheme", "yxbj://profile/joinGroup?spaceId=" + made.getSpace().getGuid())).setup().get();
        await(join::isFinishing);
        // The note screen gets "n1" as "note_guid", and ann's queue is empty, so no join request
        // was sent.
        assertEquals("n1", shadowOf(join).getNextStartedActivity().getStringExtra("note_guid"));
        assertEquals(0, MessageSocket.of(ann.server).pendingCount(ann.user.id));
    }

    @Test
    public void aLikeOfAnItemIsListedOnItsOwnersEnvelopeScreen() throws Exception {
        signIn(ann.account); // her item, published in her room as the publish screen sends it
        Solvira.SolviraBuilder builder = new Solvira.SolviraBuilder();
        builder.setGuid(Evernote.generateUuid());
        builder.setTitle("Green tea at home");
        builder.setType(KollectionType.WEB_PAGE);
        Solvira item = builder.build();
        // The item is saved on the server before it is published in a room.
        assertTrue(new SolviraOperateNetRepository().saveSolvira(item).isSuccess());
        SolviraRoomRepository rooms = new SolviraRoomRepository();
        CollectionsThroughTheServiceTest.await((scope, c) -> rooms.createRoom("Tea notes", "", "All about tea", new ArrayList<>(), c));
        // The room guid is read from the first room in ann's list, the one just created.
        String room = CollectionsThroughTheServiceTest.<ResponseJson<RoomListResponse>>await((scope, c) -> rooms.fetchMineRoom(c))
                .getData().getCollectionInfos().get(0).getCollectionGuid();
        CollectionsThroughTheServiceTest.await((scope, c) -> new CollectorOperateRepository().publishItemBatch(
                new PublishCollectionItemBatchRequest(room, Collections.singletonList(item.getGuid()), true, false), c));

        signIn(bob); // he opens it in the room (the device online: the item is read from the network only then) and taps like
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A validated capability is set on the active network, so the detail screen treats the
        // device as online and reads the item from the network.
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), online);
        PublishSolviraActivity detail = Robolectric.buildActivity(PublishSolviraActivity.class, new Intent()
                .putExtra("SOLVIRA_GUID", item.getGuid()).putExtra("SOLVIRA_ROOM_GUID", room)).setup().get();
        TextView like = detail.findViewById(R.id.tv_room_like);
        // A like count of "0" shows the item has loaded before the tap.
        await(() -> "0".equals(like.getText().toString()));
        like.performClick();
        // The like queues a notice for ann.
        await(() -> MessageSocket.of(ann.server).pendingCount(ann.user.id) == 1);

        signIn(ann.account); // her app takes the notice; her envelope's screen lists it
        receive("Item liked");
        SolviraMessageActivity envelope = Robolectric.buildActivity(SolviraMessageActivity.class).setup().get();
        RecyclerView rows = envelope.findViewById(R.id.recycler_view);
        await(() -> rows.getChildCount() == 1);
        // The notice row names the liker's email and shows the item's title.
        assertEquals("bob@example.com liked your item", ((TextView) rows.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals("Green tea at home", ((TextView) rows.getChildAt(0).findViewById(R.id.content)).getText().toString());
    }

    @Test
    public void aChatMessageLeavesNoNoticeInTheOtherUsersMessagesList() throws Exception {
        HttpURLConnection chat = (HttpURLConnection) new URL(ann.server.url() + "/third/message-store/send").openConnection();
        chat.setRequestMethod("POST"); // ann writes to bob, as her app's chat sends it (his chats list brings it)
        chat.setRequestProperty("auth", ann.user.token);
        chat.setDoOutput(true);
        chat.getOutputStream().write("{\"recipients\":[{\"contactId\":\"bob@example.com\"}],\"body\":\"<msg>Hi</msg>\"}"
                .getBytes(StandardCharsets.UTF_8));
        assertEquals(200, chat.getResponseCode());
        // The later message is pushed after the chat, so by the time it arrives the chat has had
        // the chance to leave a notice if it would.
        MessageSocket.of(ann.server).push(bob.getUserId(), MessageSocket.SPACE, MessageSocket.data("2", "s1", ann.user, "Hello", "Later"));

        signIn(bob); // his app takes his messages up to the later one: his messages list has no notice of the chat
        receive("Hello");
        list = Robolectric.buildActivity(MineMessageActivity.class).setup().get().findViewById(R.id.message_list);
        await(() -> list.getChildCount() > 0);
        // Waits for at least one row, then requires exactly one, "Hello", so any notice of the
        // chat would make the count 2.
        assertEquals(1, list.getChildCount());
    }

    /**
     * Builds the body {"spaceId": space}; callers add further properties to it.
     */
    private static JsonObject ofSpace(String space) {
        JsonObject body = new JsonObject();
        body.addProperty("spaceId", space);
        return body;
    }

    /** The account signed in on this install, as sign-in leaves it. */
    private void signIn(AbstractAccount account) {
        account.getAccountInfo().setNoteStoreUrl(ann.server.url() + "/edam/note/s1", false);
        // The account made active here is the one that receive syncs.
        ServiceLocator.accountManager().setActiveAccount(account);
    }

    /** The signed-in user's app takes its messages over the socket until the one of this title, then runs the sync that they ask for. */
    private WebSocketReceiveBean receive(String title) throws Exception {
        // The socket is opened for whichever account is active and closed once the message is
        // stored.
        ServiceController<WebSocketService> socket = Robolectric.buildService(WebSocketService.class).create();
        await(() -> stored(title) != null);
        socket.destroy();
        // The sync runs after the socket is closed, so local data reflects what the message asked
        // for.
        sync(ServiceLocator.accountManager().getAccount());
        // The stored bean is read again after the sync, so it shows any changes the sync made.
        return stored(title);
    }

    private static void sync(AbstractAccount account) {
        SyncService.performSync(null, Evernote.getAppContext(), account, 0); // as the sync service runs a requested sync
    }

    private static WebSocketReceiveBean stored(String title) {
        // Scans the stored beans from queryBeans(true) for the first one with the title, and
        // returns null if none matches.
        for (WebSocketReceiveBean bean : WebSocketDao.INSTANCE.queryBeans(true)) {
            if (bean.getData().getTitle().equals(title)) return bean;
        }
        return null;
    }

    /**
     * Runs up to 200 rounds, each idling the main looper and then sleeping 50 ms, so about 10 s
     * plus idle time. The condition is checked once more at the end so a timeout fails the test.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }
}
