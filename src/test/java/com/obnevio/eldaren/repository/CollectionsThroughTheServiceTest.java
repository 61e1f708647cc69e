/*
 * Exercises the app's repositories end to end against a ServiceServer started for each test, with
 * a signed-in account and the WebSocketService binding answered by a plain Binder. The first test
 * saves a clipped link and a quick note through the app's own screens and background work, polls
 * the home list until they appear, and then stars, tags, comments on and deletes items through
 * SolviraOperateNetRepository. It checks each effect with list requests built the way the list
 * screens build them. The second test has one account publish an item into a room and a second
 * account find it on the square and keep a copy. The list helper asserts that each page request
 * succeeded, so a failure shows the service's error.
 */
package com.obnevio.eldaren.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Binder;
import android.os.Looper;

import com.evernote.Evernote;
import com.evernote.android.room.entity.Solvira;
import com.evernote.android.room.entity.SolviraComment;
import com.evernote.android.room.entity.SolviraTag;
import com.evernote.android.room.entity.SolviraTagRecord;
import com.evernote.android.room.types.CommentState;
import com.evernote.android.room.types.KollectionType;
import com.evernote.client.StandInAccounts;
import com.evernote.client.StandInSignIn;
import com.evernote.util.ServiceLocator;
import com.obnevio.clipper.WebViewClipper.WebViewClipperType;
import com.obnevio.eldaren.R;
import com.obnevio.eldaren.activity.QuickNoteAddActivity;
import com.obnevio.eldaren.bean.Paging;
import com.obnevio.eldaren.bean.ResponseJson;
import com.obnevio.eldaren.bean.SolviraSearchResult;
import com.obnevio.eldaren.bean.TagPageResponse;
import com.obnevio.eldaren.clip.EldarenClipController;
import com.obnevio.eldaren.clip.EldarenClipResultBean;
import com.obnevio.eldaren.editor.EldarenRichTextCommands;
import com.obnevio.eldaren.editor.quicknote.QuickNoteEditorComposer;
import com.obnevio.eldaren.repository.network.SolviraOperateNetRepository;
import com.obnevio.eldaren.bean.ListCollectionItemsResponse;
import com.obnevio.eldaren.repository.network.CollectorOperateRepository;
import com.obnevio.eldaren.repository.network.body.EmptyResponse;
import com.obnevio.eldaren.repository.network.body.GetCollectionItemListRequest;
import com.obnevio.eldaren.repository.network.body.GetSolviraContentResponse;
import com.obnevio.eldaren.repository.network.body.ListSquareCollectionItemsRequest;
import com.obnevio.eldaren.repository.network.body.PublishCollectionItemBatchRequest;
import com.obnevio.eldaren.repository.network.body.PublishSolviraCommonRequest;
import com.obnevio.eldaren.repository.network.body.PublishSolviraFavoriteResponse;
import com.obnevio.eldaren.repository.network.body.RoomListResponse;
import com.obnevio.eldaren.repository.network.body.GetSolviraMetaResponse;
import com.obnevio.eldaren.repository.network.body.SolviraTotalResponse;
import com.obnevio.eldaren.repository.network.body.Sorting;
import com.obnevio.websocket.service.WebSocketService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;
import solvira.CollectionFilter;
import solvira.SolviraType;
import solvira.SortOrder;
import solvira.SortType;
import standin.ServiceServer;

@RunWith(RobolectricTestRunner.class)
public class CollectionsThroughTheServiceTest {

    /**
     * Started before each test and stopped after it; the second test signs a second account in
     * against this same server.
     */
    private ServiceServer server;

    @Before
    public void signInToTheService() throws Exception {
        server = StandInSignIn.startServer(); // the port that the service clients built once per process keep
        ((Evernote) Evernote.getAppContext()).initializeLibraries();
        ServiceLocator.accountManager().setActiveAccount(StandInAccounts.signIn(server, "reader@example.org", "secret"));
        // The screens bind the app's web socket service; the system connects it by its name.
        Application app = RuntimeEnvironment.getApplication();
        // Maps the service's component name to a plain Binder, so bindService calls from the
        // screens connect under Robolectric.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WebSocketService.class), new Binder());
    }

    @After
    public void stopTheService() {
        // The web socket service is let go as the main screen lets it go when it closes.
        WebSocketService.Companion.stop(RuntimeEnvironment.getApplication());
        // Idling runs the stop work posted to the main looper before the server goes away.
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }

    /** Runs a suspending call off the main thread, as the screens' coroutines do, and waits for it. */
    public static <T> T await(Function2<? super CoroutineScope, ? super Continuation<? super T>, ?> call) throws InterruptedException {
        return BuildersKt.runBlocking(Dispatchers.getIO(), call);
    }

    /** A list screen's page of items, as SolviraDataFetcher asks for it (newest first). */
    private static List<Solvira> list(SolviraType type, List<Long> tagIds) throws InterruptedException {
        // Sorted by CREATE_TYPE descending, so index 0 is the newest item; a null tagIds, as the
        // ALL and REMARK_TYPE calls pass, leaves the list unfiltered by tag.
        GetCollectionItemListRequest request = new GetCollectionItemListRequest(type, new ArrayList<>(),
                Collections.singletonList(new Sorting(SortType.CREATE_TYPE, SortOrder.DESC)), CollectionFilter.NONE, "",
                tagIds, new Paging(1, 20, 0), false);
        ResponseJson<SolviraSearchResult> page = await((scope, c) -> new SolviraListRepository().getSolviraList(request, c));
        // The error is used as the failure message, so a refused request shows its cause.
        assertTrue(String.valueOf(page.getError()), page.isSuccess());
        return page.getData().getItems();
    }

    private static List<String> titles(List<Solvira> items) {
        return items.stream().map(Solvira::getTitle).collect(Collectors.toList());
    }

    /** Lets the app's background saves and uploads run until the home list holds that many items. */
    private static List<Solvira> homeListOnceItHolds(int count) throws InterruptedException {
        // Up to 100 polls, each advancing the looper clock by 200 ms (20 s of looper time in all)
        // and sleeping 50 ms. It returns whatever the list last held, so callers assert the count
        // themselves.
        List<Solvira> home = list(SolviraType.ALL, null);
        for (int i = 0; i < 100 && home.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
            home = list(SolviraType.ALL, null);
        }
        return home;
    }

    /** Clicks the quick note screen's confirm; the editor page answers the content query with the JSON. */
    private static void confirmQuickNote(QuickNoteAddActivity screen, String pageContent) {
        screen.findViewById(R.id.tv_confirm).performClick();
        QuickNoteEditorComposer editor = screen.findViewById(R.id.light_note_composer);
        // Answers with the id of the last command sent, the counter minus one, as the page would
        // reply to the query the confirm click issued; with the counter at 8, for example, command
        // 7 is answered.
        editor.getJavaScriptBridge().sendData(EldarenRichTextCommands.Companion.getCounter().get() - 1, pageContent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void itemsSavedOnThePhoneAreListedStarredTaggedCommentedAndDeletedOnTheService() throws Exception {
        // A link shared from another app is clipped: the page loads, and its script reports the article.
        EldarenClipController clipper = EldarenClipController.Companion.get(Evernote.getAppContext());
        String url = "https://example.org/post/1";
        // Load, start and complete run in the order the share flow calls them, and clipComplete
        // hands over the title and body that the page's script reports.
        clipper.loadWebVieFirst(url, false, title -> Unit.INSTANCE);
        clipper.startClip(url, true, WebViewClipperType.ARTICLE, null);
        clipper.clipComplete(new EldarenClipResultBean(url, "How to brew tea", "<p>Warm the pot first.</p>",
                new ArrayList<>(), "Example", null, null, null, null, null));
        List<Solvira> home = homeListOnceItHolds(1);
        assertEquals(Collections.singletonList("How to brew tea"), titles(home));
        Solvira link = home.get(0);

        // A quick note is typed and saved.
        QuickNoteAddActivity note = Robolectric.buildActivity(QuickNoteAddActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        String typed = "{\"size\":11,\"content\":\"<p>Buy matcha</p>\",\"tags\":[]}";
        // The screen gets the typed content as a status change before confirm is clicked, and the
        // same JSON then answers the confirm's content query.
        note.<QuickNoteEditorComposer>findViewById(R.id.light_note_composer).getJavaScriptBridge()
                .handleJavascriptEvent("onContentStatusChange", typed);
        confirmQuickNote(note, typed);
        home = homeListOnceItHolds(2);
        assertEquals(2, home.size());
        Solvira quickNote = home.get(0); // newest first
        assertEquals(KollectionType.SHORTHAND, quickNote.getType());
        // The link keeps its guid and moves to second place, so saving the note added an item and
        // did not replace one.
        assertEquals(link.getGuid(), home.get(1).getGuid());

        // An empty quick note is refused, and nothing more reaches the service.
        QuickNoteAddActivity empty = Robolectric.buildActivity(QuickNoteAddActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // A size of 0 with empty content must be refused with the empty-input toast.
        confirmQuickNote(empty, "{\"size\":0,\"content\":\"\",\"tags\":[]}");
        assertEquals(empty.getString(R.string.eldaren_input_is_empty), ShadowToast.getTextOfLatestToast());
        // Six seconds of looper time give any queued save the chance to run before the count is
        // checked again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(2, list(SolviraType.ALL, null).size());

        // The link is starred and is the one item of the star list.
        SolviraOperateNetRepository items = new SolviraOperateNetRepository();
        // setStarred returns its response directly, unlike the suspending calls that go through
        // await.
        assertTrue(items.setStarred(link.getGuid(), true).isSuccess());
        List<Solvira> starred = list(SolviraType.REMARK_TYPE, null);
        assertEquals(1, starred.size());
        assertEquals(link.getGuid(), starred.get(0).getGuid());
        assertTrue(starred.get(0).isStar());

        // The quick note gets a tag; the tag list (as the tag tab syncs it) has it, and the note is listed under it.
        ArrayList<SolviraTagRecord> tags = new ArrayList<>();
        // The tag gets a fresh uuid here, and its service-side id is learnt only from the sync
        // below.
        tags.add(new SolviraTagRecord(Evernote.generateUuid(), "Shopping"));
        assertTrue(items.updateTags(quickNote.getGuid(), tags).isSuccess());
        ResponseJson<TagPageResponse> synced = await((scope, c) -> SolviraTagSyncService.INSTANCE.syncServerTags(c));
        assertTrue(synced.isSuccess());
        // Found by name because its tag id is not known yet; a missing tag gives null and fails
        // the next assertion.
        SolviraTag shopping = synced.getData().getTags().stream().filter(t -> t.getTagName().equals("Shopping")).findFirst().orElse(null);
        assertNotNull(shopping);
        List<Solvira> underTag = list(SolviraType.TAG_TYPE, Collections.singletonList(shopping.getTagId()));
        assertEquals(Collections.singletonList(quickNote.getGuid()), underTag.stream().map(Solvira::getGuid).collect(Collectors.toList()));

        // A comment on the link shows in its detail.
        long now = System.currentTimeMillis();
        // The constructor's content is replaced by setContent, and the detail must show the later
        // text.
        SolviraComment comment = new SolviraComment(Evernote.generateUuid(), link.getGuid(), CommentState.NEW, now, now,
                null, "Warm the pot first.", null, link.getTitle());
        comment.setContent("Use 80 degree water");
        assertTrue(items.saveComments(Collections.singletonList(comment)).isSuccess());
        ResponseJson<GetSolviraMetaResponse> detail = await((scope, c) -> items.getCollectionMeta(link.getGuid(), 0L, c));
        assertTrue(detail.isSuccess());
        List<SolviraComment> shown = detail.getData().getItem().getItemComments();
        assertEquals(1, shown.size());
        assertEquals("Use 80 degree water", shown.get(0).getContent());

        // The quick note is deleted and leaves the home list.
        ResponseJson<SolviraTotalResponse> deleted = await((scope, c) -> items.deleteCollection(quickNote.getGuid(), c));
        assertTrue(deleted.isSuccess());
        home = list(SolviraType.ALL, null);
        assertEquals(Collections.singletonList(link.getGuid()), home.stream().map(Solvira::getGuid).collect(Collectors.toList()));
        // Checks that the note is absent, not that the list is empty, so the result does not
        // depend on whether the emptied tag lists anything else.
        assertFalse(list(SolviraType.TAG_TYPE, Collections.singletonList(shopping.getTagId())).stream()
                .anyMatch(s -> s.getGuid().equals(quickNote.getGuid())));
    }

    @Test
    public void anItemPublishedInARoomIsFoundOnTheSquareByAnotherUserWhoKeepsACopy() throws Exception {
        // The first user's item reaches the service as the upload sends it (its meta, then its content).
        SolviraOperateNetRepository items = new SolviraOperateNetRepository();
        // Only guid, title and type are set; saveSolvira then sends the meta and saveContent the
        // body.
        Solvira.SolviraBuilder builder = new Solvira.SolviraBuilder();
        builder.setGuid(Evernote.generateUuid());
        builder.setTitle("Green tea at home");
        builder.setType(KollectionType.WEB_PAGE);
        Solvira mine = builder.build();
        assertTrue(items.saveSolvira(mine).isSuccess());
        assertTrue(items.saveContent(mine.getGuid(), "<p>Steep two minutes.</p>", new ArrayList<>(), mine).isSuccess());

        // They make a room and publish the item into it, as the room and publish screens do.
        SolviraRoomRepository rooms = new SolviraRoomRepository();
        ResponseJson<Object> made = await((scope, c) -> rooms.createRoom("Tea notes", "", "All about tea", new ArrayList<>(), c));
        assertTrue(made.isSuccess());
        ResponseJson<RoomListResponse> mineRooms = await((scope, c) -> rooms.fetchMineRoom(c));
        // This account's only room is the one just made, so index 0 is its guid.
        String room = mineRooms.getData().getCollectionInfos().get(0).getCollectionGuid();
        CollectorOperateRepository publishing = new CollectorOperateRepository();
        ResponseJson<EmptyResponse> published = await((scope, c) -> publishing.publishItemBatch(
                new PublishCollectionItemBatchRequest(room, Collections.singletonList(mine.getGuid()), true, false), c));
        assertTrue(published.isSuccess());

        // Another user signs in, finds it on the square and keeps a copy, which lands on their home list.
        ServiceLocator.accountManager().setActiveAccount(StandInAccounts.signIn(server, "friend@example.org", "secret"));
        ListCollectionItemsResponse square = await((scope, c) -> new CollectorSquareRepository().getListCollectionItemsForSearch(
                new ListSquareCollectionItemsRequest("", "tea", null, false, new com.obnevio.eldaren.bean.Pagination(20, "")), c));
        assertNotNull(square);
        assertEquals(1, square.getItems().size());
        assertEquals("Green tea at home", square.getItems().get(0).getItem().getTitle());
        assertEquals("Tea notes", square.getItems().get(0).getCollection().getCollectionName());
        // The second user's home list is empty before the keep, so the single item afterwards must
        // be the copy.
        assertTrue(list(SolviraType.ALL, null).isEmpty());
        ResponseJson<PublishSolviraFavoriteResponse> kept = await((scope, c) -> publishing.collectionItemFavorite(
                new PublishSolviraCommonRequest(room, mine.getGuid()), c));
        assertTrue(kept.isSuccess());
        List<Solvira> home = list(SolviraType.ALL, null);
        assertEquals(Collections.singletonList("Green tea at home"), titles(home));
        // The copy's guid comes from the keep response, and the content read for it must be the
        // original item's body.
        assertEquals(kept.getData().getItemGuid(), home.get(0).getGuid());
        ResponseJson<GetSolviraContentResponse> content = await((scope, c) -> items.getCollectionContent(home.get(0).getGuid(), c));
        assertEquals("<p>Steep two minutes.</p>", content.getData().getContent());
    }
}
