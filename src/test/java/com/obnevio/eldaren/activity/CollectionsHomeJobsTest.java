/*
 * Exercises the collections home screen and the screens reached from it against the server of the
 * StandInSignIn rule. Screens are opened through open, which records controllers newest first, so
 * closeHome can take them off RxBus and destroy them after each test. waitFor polls a condition
 * while advancing the main looper. Most tests build state with openHome, clipArticle and
 * openClippedPage, then drive a detail page, share dialogs, room pages or comments. Service calls
 * with a continuation go through CollectionsThroughTheServiceTest.await, while DAO queries run on
 * a separate single-thread executor.
 */
package com.obnevio.eldaren.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evernote.Evernote;
import com.evernote.android.room.entity.Solvira;
import com.evernote.android.room.types.KollectionType;
import com.evernote.client.StandInSignIn;
import com.obnevio.clipper.WebViewClipper.WebViewClipperType;
import com.obnevio.collector.adapter.SolviraHomeLlistAdapter;
import com.obnevio.eldaren.R;
import com.obnevio.eldaren.adapter.SolviraHomeViewHolder;
import com.obnevio.eldaren.clip.EldarenClipController;
import com.obnevio.eldaren.clip.EldarenClipResultBean;
import com.obnevio.eldaren.bean.ResponseJson;
import com.obnevio.eldaren.editor.EldarenRichTextCommands;
import com.obnevio.eldaren.editor.kollectiondetail.SolviraDetailComposer;
import com.obnevio.eldaren.editor.quicknote.QuickNoteEditorComposer;
import com.obnevio.eldaren.fragment.ClipWebFragment;
import com.obnevio.eldaren.bean.ListCollectionItemsResponse;
import com.obnevio.eldaren.bean.Pagination;
import com.obnevio.eldaren.repository.network.body.RoomListResponse;
import com.obnevio.eldaren.dialog.TipsDialog;
import com.obnevio.eldaren.repository.CollectionsThroughTheServiceTest;
import com.obnevio.eldaren.repository.CollectorSquareRepository;
import com.obnevio.eldaren.repository.SolviraRoomRepository;
import com.obnevio.eldaren.repository.network.body.ListSquareCollectionItemsRequest;
import com.obnevio.eldaren.share.ShareDialog;
import com.obnevio.eldaren.share.RoomImageShareDialog;
import com.obnevio.eldaren.share.RoomShareDialog;
import com.obnevio.eldaren.repository.db.SolviraCommentRepository;
import com.obnevio.eldaren.repository.db.SolviraRepository;
import com.obnevio.eldaren.repository.network.SolviraOperateNetRepository;
import com.obnevio.eldaren.repository.network.body.GetSolviraMetaResponse;
import com.obnevio.eldaren.util.EldarenUtil;
import com.obnevio.eldaren.widget.QuickNoteWebTextUtils;
import com.obnevio.utils.PrefUtil;
import com.obnevio.websocket.service.WebSocketService;

import bus.RxBus;
import feature.aipopup.NewFeatureDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/** The collections home's jobs after a sign-in on the service stand-in: clipping, the clip card, the list. */
@RunWith(RobolectricTestRunner.class)
public class CollectionsHomeJobsTest {

    /**
     * The rule signs the account in before each test; its server URL and user fields are read by
     * the assertions and changed by some tests.
     */
    @Rule
    public final StandInSignIn signedIn = new StandInSignIn("home@example.org");

    /**
     * Set only by openHome, so tests that touch home must call openHome first.
     */
    private ActivityController<EldarenMainActivity> home;
    /** The screens a test opened, closed after it (the main screen stays on the app's bus until then). */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /**
     * setup brings the screen to resumed. Inserting at index 0 keeps the newest screen first, so
     * closeHome destroys later screens before the ones they were opened from.
     */
    private <T extends android.app.Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        opened.add(0, c);
        return c;
    }

    @Before
    public void guideSeen() {
        // The key is account-scoped, so this relies on JUnit running the rule's sign-in before
        // @Before methods.
        PrefUtil.putBoolean(RuntimeEnvironment.getApplication(), EldarenUtil.INSTANCE.accountScopedKey("main_guide_v2"), true);
    }

    @After
    public void closeHome() throws InterruptedException {
        // The uploads still under way end before the stand-in stops, and the screen lets go of the web socket service.
        for (int i = 0; i < 10; i++) {
            // Ten rounds of 100 ms real time and 200 ms looper time: about a second of wall time
            // and two seconds of main-thread time for background uploads to finish.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        for (ActivityController<?> c : opened) {
            // Unregistering before destroy keeps the bus from holding a destroyed screen across
            // tests.
            RxBus.getDefault().unregister(c.get());
            try {
                // A screen that cannot go through pause, stop and destroy again throws here, and
                // it is left as it is.
                c.pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
                // a finished card
            }
        }
        // Stopped after all screens are destroyed, since they may still be using the web socket
        // service until then.
        WebSocketService.Companion.stop(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 100 rounds of 30 ms real sleep plus 200 ms of looper time: about three seconds
        // real and twenty seconds of main-thread time.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        // The condition is checked once more, so a timeout fails here instead of silently
        // continuing.
        assertTrue(done.getAsBoolean());
    }

    private EldarenMainActivity openHome() throws InterruptedException {
        // A null intent lets Robolectric build a default intent for the screen.
        home = open(EldarenMainActivity.class, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The first page is in (rows, or the empty view), so a later save is not replaced by it.
        waitFor(() -> homeList().getAdapter().getItemCount() > 0
                || home.get().findViewById(R.id.fragment_container).findViewById(R.id.view_empty).getVisibility() == android.view.View.VISIBLE);
        return home.get();
    }

    /**
     * Depth-first search for a TextView whose text equals text exactly; contentEquals compares
     * spanned text by content.
     */
    private static boolean shows(android.view.View v, String text) {
        if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())) return true;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) if (shows(((android.view.ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    private RecyclerView homeList() {
        // Both lookups are scoped to fragment_container, so the list and empty view of the current
        // home page are found, not others.
        return home.get().findViewById(R.id.fragment_container).findViewById(R.id.recycler_view);
    }

    /** The page's script reports the clipped article, as the clipper's web view does. */
    private static void clipArticle(String url) {
        // The three calls follow the clipper's order: load the page, start an article clip, then
        // report its result as the page script would.
        EldarenClipController clipper = EldarenClipController.Companion.get(Evernote.getAppContext());
        clipper.loadWebVieFirst(url, false, title -> kotlin.Unit.INSTANCE);
        clipper.startClip(url, true, WebViewClipperType.ARTICLE, null);
        // The bean gives url, title, HTML body, an empty list, the source name and null for the
        // rest; the title is what later tests look for.
        clipper.clipComplete(new EldarenClipResultBean(url, "How to brew tea", "<p>Warm the pot first.</p>",
                new ArrayList<>(), "Example", null, null, null, null, null));
    }

    /** A clipped page, opened from its row in the home list. */
    private SolviraWebPageDetailActivity openClippedPage() throws InterruptedException {
        openHome();
        clipArticle("https://example.org/post/1");
        // The clipped item is expected as the first row, which is the one clicked.
        waitFor(() -> homeList().getChildCount() > 0);
        homeList().getChildAt(0).performClick();
        // peek waits without consuming; getNextStartedActivity then takes that same intent.
        waitFor(() -> shadowOf(home.get()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(SolviraWebPageDetailActivity.class.getName(), intent.getComponent().getClassName());
        SolviraWebPageDetailActivity page = open(SolviraWebPageDetailActivity.class, intent).get();
        // Loading is done once getSolvira stops throwing.
        waitFor(() -> loaded(page) != null);
        return page;
    }

    /**
     * getSolvira throws UninitializedPropertyAccessException until the page has set it; that case
     * is reported as null so waitFor keeps polling.
     */
    private static Solvira loaded(SolviraWebPageDetailActivity page) {
        try {
            return page.getSolvira();
        } catch (kotlin.UninitializedPropertyAccessException notYet) {
            return null;
        }
    }

    private static List<String> unsyncedComments() {
        try {
            // The DAO query runs off the main thread on a fresh executor; any failure, including
            // from the query, becomes an AssertionError.
            return Executors.newSingleThreadExecutor().submit(SolviraCommentRepository.Companion.getInstance()::getNeedSyncCommentSolviraGuids).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void theGuideOnceSeenClosesAtOnce() {
        // With main_guide_v2 set in guideSeen, the guide finishes during its own setup.
        assertTrue(open(EldarenMainGuidActivity.class, null).get().isFinishing());
    }

    @Test
    public void theWhatsNewDialogShowsItsTitleOnItsOwnLineAndClosesOnGotIt() throws InterruptedException {
        openHome();
        // get() throws NoSuchElementException if opening home showed no NewFeatureDialog.
        Dialog whatsNew = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof NewFeatureDialog).findFirst().get();
        String title = whatsNew.getContext().getString(R.string.eldaren_new_feature_title);
        // The title must be followed by a newline, so it sits on its own line ahead of the
        // description.
        assertTrue(whatsNew.<TextView>findViewById(R.id.tv_desc).getText().toString().startsWith(title + "\n"));
        TextView gotIt = whatsNew.findViewById(R.id.tv_got_it);
        // A positive width shows the button was laid out, not just present in the view tree.
        assertTrue(gotIt.getWidth() > 0);
        gotIt.performClick();
        assertFalse(whatsNew.isShowing());
    }

    private static boolean onScreen(android.view.View v, String text) {
        // Unlike shows, a match counts only if the view is shown and has a non-empty visible
        // rectangle on screen.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v.isShown() && v.getGlobalVisibleRect(new android.graphics.Rect());
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) if (onScreen(((android.view.ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** The page's share icon, a second after the last tap; the share dialog once it shows. */
    private static Dialog shareDialog(SolviraWebPageDetailActivity page) throws InterruptedException {
        Thread.sleep(1000);
        page.findViewById(R.id.iv_share).performClick();
        // Only a showing ShareDialog ends the wait, so an earlier, dismissed dialog is not
        // returned.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ShareDialog && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** How many items the room shows, by the title's word. */
    private static int inRoom(String room, String word) throws InterruptedException {
        // Searches the room for the word with one page of 20 and counts that page, so the result
        // tops out at 20.
        ListCollectionItemsResponse items = CollectionsThroughTheServiceTest.await((scope, c) -> new CollectorSquareRepository()
                .getListCollectionItemsForSearch(new ListSquareCollectionItemsRequest("", word, room, false, new Pagination(20, "")), c));
        return items.getItems().size();
    }

    @Test
    public void aPagePublishedFromItsShareDialogIsUnpublishedThere() throws Exception {
        SolviraRoomRepository rooms = new SolviraRoomRepository();
        // The account gets one room through the service; its guid is then read as the first room
        // fetchMineRoom lists.
        assertTrue(CollectionsThroughTheServiceTest.<ResponseJson<Object>>await((scope, c) ->
                rooms.createRoom("Tea room", "", "All about tea", new ArrayList<>(), c)).isSuccess());
        String room = CollectionsThroughTheServiceTest.<ResponseJson<RoomListResponse>>await((scope, c) -> rooms.fetchMineRoom(c))
                .getData().getCollectionInfos().get(0).getCollectionGuid();
        signedIn.user.phone = "13912345678"; // bound on another device
        SolviraWebPageDetailActivity page = openClippedPage();

        // The share dialog lists the user's room; its row publishes the page there.
        Dialog share = shareDialog(page);
        ((android.view.ViewGroup) share.findViewById(R.id.lt_extra_collector)).getChildAt(0).performClick();
        waitFor(() -> !share.isShowing());
        // The clipped title "How to brew tea" contains "brew", so exactly that one item is found.
        assertEquals(1, inRoom(room, "brew"));

        // Shared again, it is published in the room: Stop publishing, confirmed, takes it out and closes the page.
        Dialog again = shareDialog(page);
        // On a page already in the room the dialog offers Stop publishing, which asks for
        // confirmation through a TipsDialog.
        again.findViewById(R.id.tv_collector_cancel).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof TipsDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        waitFor(page::isFinishing);
        // After confirming, the search finds nothing and the page has closed.
        assertEquals(0, inRoom(room, "brew"));
    }

    /** The room page's share icon, a second after the last tap; its share panel once the room's share link is in. */
    private static Dialog roomShare(SolviraRoomActivity page) throws InterruptedException {
        Thread.sleep(1000);
        page.findViewById(R.id.iv_share).performClick();
        // Waits for both the RoomShareDialog and the share URL, so Copy link has a link to copy.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof RoomShareDialog && page.getRoomViewModel().getShareUrlLiveData().getValue() != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aRoomSharedFromItsPageGivesItsPictureCardAndItsLink() throws Exception {
        SolviraRoomRepository rooms = new SolviraRoomRepository();
        CollectionsThroughTheServiceTest.<ResponseJson<Object>>await((scope, c) -> rooms.createRoom("Tea room", "", "All about tea", new ArrayList<>(), c));
        String room = CollectionsThroughTheServiceTest.<ResponseJson<RoomListResponse>>await((scope, c) -> rooms.fetchMineRoom(c))
                .getData().getCollectionInfos().get(0).getCollectionGuid();
        signedIn.user.phone = "13912345678"; // bound on another device
        SolviraRoomActivity page = open(SolviraRoomActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SolviraRoomActivity.class).putExtra("solviraGuid", room)).get();
        // The room's info must be loaded before the share panel can name the room.
        waitFor(() -> page.getRoomViewModel().getRoomInfo() != null);

        // Share, Picture card: the room's card.
        roomShare(page).findViewById(R.id.dialog_share_image).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RoomImageShareDialog);
        // The picture card carries the room's name as given at creation.
        assertEquals("Tea room", ShadowDialog.getLatestDialog().<TextView>findViewById(R.id.tv_collector_name).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        // Share, Copy link: the room's link from the service is on the clipboard.
        roomShare(page).findViewById(R.id.dialog_share_link).performClick();
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied link is the server URL, the share path and the room's guid.
        assertEquals(signedIn.server.url() + "/third/ever-collector/share/collection?guid=" + room,
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void aRoomDeletedInItsSettingsIsGoneAndItsPageCloses() throws Exception {
        SolviraRoomRepository rooms = new SolviraRoomRepository();
        CollectionsThroughTheServiceTest.<ResponseJson<Object>>await((scope, c) -> rooms.createRoom("Tea room", "All about tea", "", new ArrayList<>(), c));
        String room = CollectionsThroughTheServiceTest.<ResponseJson<RoomListResponse>>await((scope, c) -> rooms.fetchMineRoom(c))
                .getData().getCollectionInfos().get(0).getCollectionGuid();
        SolviraRoomActivity page = open(SolviraRoomActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SolviraRoomActivity.class).putExtra("solviraGuid", room)).get();
        // isSelfRoom must be true so the page acts as the owner's and the settings icon leads to
        // the delete option.
        waitFor(() -> page.getRoomViewModel().getRoomInfo() != null && page.getRoomViewModel().isSelfRoom());

        // The owner's settings, Delete this room: the settings and the room's page close, the room is gone.
        page.findViewById(R.id.iv_setting).performClick();
        // The settings screen is opened from the intent the room page started when its settings
        // icon was tapped.
        SolviraRoomSettingActivity settings = open(SolviraRoomSettingActivity.class, shadowOf(page).getNextStartedActivity()).get();
        settings.findViewById(R.id.tv_delete).performClick();
        // Deleting must close both the settings screen and the room page beneath it.
        waitFor(() -> settings.isFinishing() && page.isFinishing());
        // No rooms are left for the account afterwards.
        assertTrue(CollectionsThroughTheServiceTest.<ResponseJson<RoomListResponse>>await((scope, c) -> rooms.fetchMineRoom(c))
                .getData().getCollectionInfos().isEmpty());
    }

    @Test
    public void byAnnotationWithNoAnnotationsSaysSo() throws InterruptedException {
        openHome();
        // Opens the collection-type popup, whose second entry is picked on the next line.
        home.get().findViewById(R.id.tv_collection_type).performClick();
        android.widget.PopupWindow types = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((android.view.ViewGroup) types.getContentView().findViewById(R.id.view_container)).getChildAt(1).performClick(); // Annotated
        shadowOf(Looper.getMainLooper()).idle();
        home.get().findViewById(R.id.rb_by_annotation).performClick();
        // onScreen is used so that a text hidden in an inactive page does not count.
        waitFor(() -> onScreen(home.get().getWindow().getDecorView(), home.get().getString(R.string.eldaren_all_comment)));
    }

    @Test
    public void aClippedWebPageOpensTheWebPageScreen() throws InterruptedException {
        assertEquals("How to brew tea", loaded(openClippedPage()).getTitle());
    }

    /** The item clipped last, opened from the home list (left for the page when homeAway), Edit title confirmed. */
    private ActivityController<SolviraWebPageDetailActivity> renamed(boolean homeAway) throws Exception {
        openHome();
        clipArticle("https://example.org/post/5");
        waitFor(() -> homeList().getChildCount() > 0);
        homeList().getChildAt(0).performClick();
        Intent intent = shadowOf(home.get()).getNextStartedActivity();
        // homeAway takes home out of the foreground before the detail page opens, as when the user
        // moves to the page.
        if (homeAway) home.pause().stop();
        // isNewCollection turning false means the item reached the service, so the rename is sent
        // there instead of staying local.
        waitFor(() -> { // the page is uploaded, so the rename goes to the service
            try {
                return !Executors.newSingleThreadExecutor().submit(() ->
                        SolviraRepository.Companion.getSolviraDao().isNewCollection(intent.getStringExtra("SOLVIRA_GUID"))).get();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        ActivityController<SolviraWebPageDetailActivity> page = open(SolviraWebPageDetailActivity.class, intent);
        waitFor(() -> loaded(page.get()) != null);
        while (feature.KollectorFeatures.isOperationBlocked()) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a while after the last tap

        // Edit title, confirmed, and the page closed before the service answers.
        page.get().findViewById(R.id.eldaren_detail_menu_edit_title).performClick();
        // The latest dialog is the rename dialog opened by the Edit title tap.
        Dialog rename = ShadowDialog.getLatestDialog();
        rename.<android.widget.EditText>findViewById(R.id.et_input_title).setText("Brewing tea");
        rename.findViewById(R.id.tv_confirm).performClick();
        // Returned right after confirming, while the rename is still on its way, so the caller
        // decides when the page goes away.
        return page;
    }

    @Test
    public void aPageRenamedAndLeftBeforeTheAnswerShowsItsNewTitleInTheList() throws Exception {
        ActivityController<SolviraWebPageDetailActivity> page = renamed(false);
        // Removed from opened so closeHome does not try to destroy it a second time.
        opened.remove(page);
        page.pause().stop().destroy();
        waitFor(() -> shows(homeList(), "Brewing tea"));
    }

    @Test
    public void theItemAddedLastRenamedWhileTheHomeIsAwayShowsItsNewTitleOnReturn() throws Exception {
        ActivityController<SolviraWebPageDetailActivity> page = renamed(true);
        // The rename dialog closes when the service answers, so this waits for that before the
        // page is destroyed.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the service answered while the page was open
        opened.remove(page);
        page.pause().stop().destroy();
        // Home comes back to the foreground, where the renamed item must appear with its new
        // title.
        home.restart().resume();
        waitFor(() -> shows(homeList(), "Brewing tea"));
    }

    @Test
    public void theClippedPagesLinkIsVisitedAndCopiedFromTheMoreMenu() throws InterruptedException {
        SolviraWebPageDetailActivity page = openClippedPage();
        page.findViewById(R.id.eldaren_detail_menu_access_web).performClick();
        Intent visit = shadowOf(page).getNextStartedActivity();
        // Visiting the link starts an ACTION_VIEW intent with the clipped page's URL as data.
        assertEquals(Intent.ACTION_VIEW, visit.getAction());
        assertEquals("https://example.org/post/1", visit.getDataString());
        page.findViewById(R.id.eldaren_detail_menu_original_link).performClick();
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://example.org/post/1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void aCommentSentOnThePageReachesTheService() throws Exception {
        SolviraWebPageDetailActivity page = openClippedPage();
        SolviraDetailComposer editor = page.findViewById(R.id.collection_composer);
        // Text selected on the page is commented on: the dialog's Send takes the comment its editor page answers.
        assertTrue(editor.getJavaScriptBridge().handleJavascriptEvent("launchMark",
                "{\"selection\":\"Warm the pot\",\"content\":\"\",\"serializeSelection\":\"s\"}"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.light_note_send).performClick();
        // Counter minus one is the id the counter handed out last, so this payload answers the
        // request Send made of the comment editor.
        dialog.<QuickNoteEditorComposer>findViewById(R.id.light_note_composer).getJavaScriptBridge()
                .sendData(EldarenRichTextCommands.Companion.getCounter().get() - 1, "{\"size\":19,\"content\":\"Use 80 degree water\"}");
        shadowOf(Looper.getMainLooper()).idle();
        // Once the editor answers, the comment dialog closes.
        assertFalse(dialog.isShowing());
        // The page marks the selection, and leaving the page sends the comment.
        assertTrue(editor.getJavaScriptBridge().handleJavascriptEvent("addMark",
                "{\"current\":{\"id\":\"m1\",\"content\":\"Use 80 degree water\",\"selection\":\"Warm the pot\","
                        + "\"serializeSelection\":\"s\",\"updatedTime\":5}}"));
        // The page's guid is read now, while the page is still open.
        String guid = page.getSolvira().getGuid();
        // The comment first appears as not yet synced for this item.
        waitFor(() -> unsyncedComments().contains(guid));
        // opened.remove(0) is the detail page, the newest screen; destroying it is what sends the
        // comment.
        opened.remove(0).pause().stop().destroy();
        // An empty unsynced list means the comment was sent.
        waitFor(() -> unsyncedComments().isEmpty());
        ResponseJson<GetSolviraMetaResponse> meta = CollectionsThroughTheServiceTest.await(
                (scope, c) -> new SolviraOperateNetRepository().getCollectionMeta(guid, 0L, c));
        // The service's item meta now holds the comment text.
        assertEquals("Use 80 degree water", meta.getData().getItem().getItemComments().get(0).getContent());
    }

    /** Quick notes saved on another device (their rows read their line count). */
    private static void savedElsewhere(int count) {
        // Items are saved straight through the network repository, so home learns of them only
        // from the service's list.
        SolviraOperateNetRepository items = new SolviraOperateNetRepository();
        for (int i = 0; i < count; i++) {
            Solvira.SolviraBuilder note = new Solvira.SolviraBuilder();
            note.setGuid(Evernote.generateUuid());
            note.setTitle("Note " + i);
            note.setType(KollectionType.SHORTHAND);
            // Each save must succeed, or the row counts below would be off.
            assertTrue(items.saveSolvira(note.build()).isSuccess());
        }
    }

    @Test
    public void loadMoreAsksForTheSecondPage() throws Exception {
        // 23 items fill a first page of 20 and leave 3 for the second.
        savedElsewhere(23);
        openHome();
        waitFor(() -> homeList().getAdapter().getItemCount() >= 20);
        // A large scroll reaches the end of the list and triggers loading the next page.
        homeList().scrollBy(0, 100000);
        waitFor(() -> homeList().getAdapter().getItemCount() >= 23);
    }

    @Test
    public void aCardWhoseSmartSummaryIsEmptyShowsAnEmptySummary() throws InterruptedException {
        openHome();
        Solvira.SolviraBuilder page = new Solvira.SolviraBuilder();
        page.setGuid("g-summary");
        page.setTitle("Summed up");
        Solvira item = page.build();
        // The content is this label alone, with no summary text after it; the card must then show
        // an empty description.
        item.setContent("智能摘要");
        // The holder is built from the row layout directly with home's list as parent; false
        // leaves it unattached.
        SolviraHomeViewHolder card = new SolviraHomeViewHolder(
                android.view.LayoutInflater.from(home.get()).inflate(R.layout.item_collection, homeList(), false));
        card.bindItem(new SolviraHomeLlistAdapter.SolviraItem(item, 1));
        assertEquals("", ((TextView) card.itemView.findViewById(R.id.eldaren_desc)).getText().toString());
    }

    @Test
    public void aPageClippedOverTwoPagesOfRowsAddsOnlyItsRow() throws Exception {
        savedElsewhere(23);
        openHome();
        // Exactly 20 rows means only the first page of the 23 items is loaded.
        waitFor(() -> homeList().getAdapter().getItemCount() == 20);
        clipArticle("https://example.org/post/4");
        waitFor(() -> shows(homeList(), "How to brew tea"));
        // Two seconds of looper time with no scrolling give a wrongly loaded next page the chance
        // to show up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // no next page comes meanwhile
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // 20 rows plus the clipped one make 21, so the clip added its own row and did not pull in
        // the remaining 3.
        assertEquals(21, homeList().getAdapter().getItemCount());
    }

    @Test
    public void theClipCardClosesOnceThePageIsSaved() throws Exception {
        openHome();
        // A web clip card for a given URL, as home would start it.
        Intent clip = new Intent(home.get(), EldarenClipRemindCardActivity.class)
                .putExtra("clip_type", EldarenClipRemindCardActivity.ClipType.CLIP_WEB).putExtra("clip_url", "https://example.org/post/2");
        EldarenClipRemindCardActivity screen = open(EldarenClipRemindCardActivity.class, clip).get();
        screen.findViewById(R.id.tv_article_clip).performClick();
        // clipController is private to ClipWebFragment, so reflection reaches it to report the
        // result as its page would.
        Field card = ClipWebFragment.class.getDeclaredField("clipController"); // the card's clipper, whose page reports
        card.setAccessible(true);
        ((EldarenClipController) card.get(screen.getSupportFragmentManager().findFragmentById(R.id.view_container))).clipComplete(new EldarenClipResultBean("https://example.org/post/2",
                "Green tea", "<p>Steep briefly.</p>", new ArrayList<>(), "Example", null, null, null, null, null));
        waitFor(screen::isFinishing);
    }

    @Test
    public void textSharedInShowsInTheListWithoutARefresh() throws InterruptedException {
        openHome();
        // newIntent delivers the outside share to the running home, which answers by starting a
        // clip card.
        home.newIntent(new Intent("action_outside_share").setType("text/plain")
                .putExtra("fromWhere", "outside_share").putExtra(Intent.EXTRA_TEXT, "Remember the matcha"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent card = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(EldarenClipRemindCardActivity.ClipType.CLIP_COPY_TEXT, card.getSerializableExtra("clip_type"));
        // Pause, card setup, then stop follows the order the system uses when one screen covers
        // another.
        home.pause();
        ActivityController<EldarenClipRemindCardActivity> screen = Robolectric.buildActivity(EldarenClipRemindCardActivity.class, card).setup();
        home.stop();
        screen.get().findViewById(R.id.tv_article_clip).performClick();
        waitFor(screen.get()::isFinishing);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the item reaches the service meanwhile
        // The card is destroyed before home returns, so home's resume sees the new item without a
        // manual refresh.
        screen.pause().stop().destroy();
        home.restart().resume();
        waitFor(() -> shows(homeList(), "Remember the matcha"));
    }

    @Test
    public void theTagsTabShowsOnlyItsPageAfterARotationAndADarkModeSwitchAndBack() throws InterruptedException {
        openHome();
        home.get().findViewById(R.id.tab_label).performClick();
        // Four changes in turn: landscape, portrait, night and not night; home.get() afterwards
        // gives the screen in its current state.
        for (String change : new String[] {"+land", "+port", "+night", "+notnight"}) {
            RuntimeEnvironment.setQualifiers(change); // as the system changes the configuration
            home.configurationChange();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        home.get().findViewById(R.id.tab_label).performClick();
        android.view.ViewGroup pages = home.get().findViewById(R.id.fragment_container);
        String noTags = home.get().getString(R.string.collector_no_tags);
        waitFor(() -> shows(pages, noTags));
        List<android.view.View> shown = new ArrayList<>();
        // Counts the visible direct children of fragment_container, one per page shown.
        for (int i = 0; i < pages.getChildCount(); i++) if (pages.getChildAt(i).getVisibility() == android.view.View.VISIBLE) shown.add(pages.getChildAt(i));
        assertEquals(1, shown.size());
        assertTrue(shows(shown.get(0), noTags)); // the Tags page, no All page under it
        assertTrue(home.get().<android.widget.CheckedTextView>findViewById(R.id.tab_label).isChecked());
    }

    @Test
    public void aLinkCopiedWhileAwayMakesACardOnReturn() throws InterruptedException {
        openHome();
        // The link is copied while home is stopped, so only its return to the foreground can
        // notice it.
        home.pause().stop();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("copied", "https://example.org/post/3"));
        home.restart().resume();
        waitFor(() -> shadowOf(home.get()).peekNextStartedActivity() != null);
        Intent card = shadowOf(home.get()).getNextStartedActivity();
        assertNotNull(card);
        assertEquals(EldarenClipRemindCardActivity.class.getName(), card.getComponent().getClassName());
        // The card carries the copied link as its clip_url.
        assertEquals("https://example.org/post/3", card.getStringExtra("clip_url"));
    }

    /** A quick note's row text is built although its tag's name has two spaces in a row, which the page shows as one. */
    @Test
    public void aQuickNoteTagWithTwoSpacesInItsNameStillGivesTheRowText() {
        // The two null arguments are passed as they are; only the HTML with a tag span matters
        // here.
        CharSequence row = QuickNoteWebTextUtils.INSTANCE.buildCapsuleText(RuntimeEnvironment.getApplication(),
                "<div>Trip <span style=\"--en-type:tag;--en-tagId:7;\">New  York</span></div>", null, null);
        // The tag's double space becomes one space in the row text.
        assertEquals("Trip New York", row.toString());
    }
}
