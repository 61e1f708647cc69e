/*
 * Drives the discovery screens against the server held by the StandInSignIn rule, with the
 * signed-in user and a second account that publishes note n1 before each test. Tests build
 * activities with Robolectric and read the intents each screen starts from the application shadow.
 * They wait for network results through waitFor, which idles the main looper and sleeps until a
 * condition holds. The tests cover search, the note page's author link, share and save, home pages
 * with follow, sharing, backgrounds and comment switches, the feed's recommended authors,
 * new-follower counts, router links, hot tags and a channel's reminder flag.
 */
package com.obnevio.discoveryinxiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evernote.Pref;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.SyncConnection;
import com.evernote.client.StandInAccounts;
import com.evernote.client.StandInSignIn;
import com.evernote.engine.ProxyIntentActivity;
import com.evernote.share.model.ShareInfo;
import com.evernote.ui.HomePageActivity;
import com.evernote.util.ServiceLocator;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.obnevio.discoveryinxiang.net.FollowRequests;
import com.obnevio.eldaren.R;
import com.obnevio.mine.activity.ChooseBackgroundActivity;
import com.xiaojinzi.component.impl.Router;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import app.config.ConfigManager;
import app.share.ShareTarget;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import standin.Accounts;
import standin.DiscoveryService;
import tiers.ConflictInfo;
import types.Tag;

/** Discovery as a reader uses it: search finds a published note and its author and opens the note's page, whose title bar opens the author's page and whose Share opens its sheet; an author's home page opens and follows; one's own home page shares its picture card. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryJobsTest {

    /**
     * Signs in the test's own user and holds the server whose url, accounts and routes the tests
     * use.
     */
    @Rule
    public final StandInSignIn signedIn = new StandInSignIn("bob@example.com");

    /**
     * The publishing account set before each test; its id is the author id several tests expect in
     * started intents.
     */
    private Accounts.User ann;

    /**
     * Points the app's requests at the rule's server, refreshes the remote config and waits until
     * discovery_homepage_visible reads true; only then does it sign in the second account and
     * publish n1 for it.
     */
    @Before
    public void annPublishes() {
        // the app's start fetches the remote config from the service
        Pref.ABTestSettings.CUSTOM_SERVICE_URL.set(signedIn.server.url());
        ConfigManager.getInstance().forceRefresh();
        waitFor(() -> ConfigManager.getInstance().getConfig("discovery_homepage_visible", false));
        ann = signedIn.server.accounts.signIn("ann@example.com", "secret");
        DiscoveryService.publish(signedIn.server, ann, "n1", "Annual packing list", "What to take", 5);
    }

    private static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Pops the next intent started from the application, or null when none is left; each call
     * consumes one intent.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void searchFindsAPublishedNoteAndOpensItsPage() throws Exception {
        Activity search = Robolectric.buildActivity(EverHubNoteSearchActivity.class).setup().get();
        EditText input = search.findViewById(R.id.search);
        // The query matches both the published note's title and the second account's name, so both
        // result tabs have a row.
        input.setText("ann");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Runs the search's queued main-thread work before the tab switch.
        shadowOf(Looper.getMainLooper()).idle();
        ((TabLayout) search.findViewById(R.id.tab_layout)).getTabAt(1).select(); // Authors
        // Both tabs' views are looked up from the activity root: title comes from the notes
        // results and tv_name from the Authors results, and the wait needs both to show the
        // expected text.
        waitFor(() -> search.findViewById(R.id.title) instanceof TextView
                && "Annual packing list".contentEquals(((TextView) search.findViewById(R.id.title)).getText())
                && search.findViewById(R.id.tv_name) instanceof TextView // the Authors tab
                && "ann@example.com".contentEquals(((TextView) search.findViewById(R.id.tv_name)).getText()));

        ((ViewGroup) search.findViewById(R.id.recyclerview)).getChildAt(0).performClick();
        // Robolectric does not start activities by itself, so the note page is built from the
        // intent the row click started.
        Activity page = Robolectric.buildActivity(EverHubNoteDetailWebActivity.class, nextStarted()).setup().get();
        String url = shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
        // The loaded url must be the server's page for n1 followed by a query string.
        assertTrue(url, url.startsWith(signedIn.server.url() + "/everhub/note/n1?"));
        // Fetches that page directly with the account's auth token as a cookie, since the shadow
        // WebView does not load it.
        String html = new OkHttpClient().newCall(new Request.Builder().url(url)
                .header("Cookie", "auth=" + signedIn.account.info().getAuthToken()).build()).execute().body().string();
        assertTrue(html, html.contains("<h1>Annual packing list</h1>") && html.contains("What to take"));
        // Hands the page the note as its script would; the loading cover must then be gone.
        loaded(page, html);
        assertEquals(View.GONE, page.findViewById(R.id.loading_cover).getVisibility());

        page.findViewById(R.id.user_info_title).performClick(); // the author in the title bar opens the author's page
        // The author's id is expected as a plain string under visitor_encrypted_user_id.
        assertEquals(String.valueOf(ann.id), nextStarted().getStringExtra("visitor_encrypted_user_id"));

        page.findViewById(R.id.share).performClick(); // Share opens the sheet with the note's share info
        // The sheet is added through a fragment transaction, so the looper must run before the
        // sheet can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        // The sheet's share_model argument must carry the note's title, and its picture option
        // must be visible.
        DialogFragment sheet = (DialogFragment) ((FragmentActivity) page).getSupportFragmentManager().findFragmentByTag("ShareDialogFragment");
        assertTrue(sheet.requireView().findViewById(R.id.dialog_share_image).isShown());
        assertEquals("Annual packing list", ((ShareInfo) sheet.requireArguments().getSerializable("share_model")).title);
    }

    @Test
    public void sharingOnesOwnHomePageOpensTheSheetWhosePictureReachesTheCard() {
        // Opens the signed-in user's own home page by user id and waits until the nick name shows
        // the account's email.
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class,
                HomePageActivity.newIntentForUserId(RuntimeEnvironment.getApplication(), signedIn.user.id)).setup().get();
        waitFor(() -> home.findViewById(R.id.nick_name) != null
                && "bob@example.com".contentEquals(((TextView) home.findViewById(R.id.nick_name)).getText()));
        // Share is a menu item, tapped through the activity shadow.
        shadowOf(home).clickMenuItem(R.id.share);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment sheet = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("ShareDialogFragment");
        sheet.requireView().findViewById(R.id.dialog_share_image).performClick(); // the picture
        shadowOf(Looper.getMainLooper()).idle();
        Intent cardScreen = nextStarted();
        // The card must carry the user's name as its title and, as its target url, a router link
        // to the user's discovery home page.
        ShareInfo card = (ShareInfo) cardScreen.getSerializableExtra("extra_share_info");
        assertEquals("bob@example.com", card.title);
        assertEquals("obnevio://openDiscoveryHomePage?userID=" + signedIn.user.id, card.targetUrl);
        TextView since = Robolectric.buildActivity(ShareUserHomePageActivity.class, cardScreen).setup().get().findViewById(R.id.reg_time);
        // Formats the registration time with the pattern yyyy年MM月 in the default time zone, the
        // form the card's reg_time text must start with.
        String month = new java.text.SimpleDateFormat("yyyy年MM月").format(new java.util.Date(signedIn.user.created));
        assertTrue(since.getText().toString(), since.getText().toString().startsWith(month)); // the month the user registered
    }

    @Test
    public void aWeChatShareAsksForTheMiniProgramCodeAgainAfterAReplyBrokeOff() {
        int[] asked = {0};
        // Counts requests for the mini-program code and answers each with headers promising 100
        // bytes but a body of only 2, so every read of the reply fails partway.
        signedIn.server.route("/third/discovery/client/restful/public/wx-mini-app/qr-code", exchange -> {
            asked[0]++;
            exchange.sendResponseHeaders(200, 100); // the reply breaks off after 2 of its 100 bytes
            exchange.getResponseBody().write("{\"".getBytes());
        });
        HomePageActivity home = (HomePageActivity) ownHomePage();
        shadowOf(home).clickMenuItem(R.id.share);
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("ShareDialogFragment")).requireView()
                .findViewById(R.id.dialog_share_image).performClick(); // the picture
        shadowOf(Looper.getMainLooper()).idle();
        Intent cardScreen = nextStarted();
        ShareInfo card = (ShareInfo) cardScreen.getSerializableExtra("extra_share_info");
        card.wxMiniAppPath = "/pages/home?id=" + signedIn.user.id; // the page's mini program, as the service names it
        // The card with its mini-program path is put back into the intent before the share screen
        // is built from it.
        ShareUserHomePageActivity screen = Robolectric.buildActivity(ShareUserHomePageActivity.class,
                cardScreen.putExtra("extra_share_info", card)).setup().get();
        // The screen requests the code once by itself on opening; in the next wait each poll taps
        // ShareTarget.WECHAT through handleShare, and its && false keeps the tap from ending the
        // wait until a second request arrives.
        waitFor(() -> asked[0] == 1);
        // WeChat, tapped again while it says "please wait", asks for the code again
        waitFor(() -> asked[0] == 2 || ShareUserHomePageActivity.handleShare(screen, ShareTarget.WECHAT, "", "wechat") != null && false);
    }

    @Test
    public void anAuthorsHomePageOpensAndFollows() {
        // Opens the second account's home page, passing its id as the encrypted id.
        Activity home = Robolectric.buildActivity(HomePageActivity.class,
                HomePageActivity.newIntentByEncryptedId(RuntimeEnvironment.getApplication(), String.valueOf(ann.id), "")).setup().get();
        // Both the name and a visible follow button are awaited before checking that the page has
        // not closed itself.
        waitFor(() -> home.findViewById(R.id.nick_name) != null && home.findViewById(R.id.tv_follow).isShown());
        assertFalse(home.isFinishing());
        assertEquals("ann@example.com", ((TextView) home.findViewById(R.id.nick_name)).getText().toString());

        // The button takes a tap once the author's follow status has come (until then it has no target), as a user taps again.
        TextView follow = home.findViewById(R.id.tv_follow);
        // Each poll that does not yet see the followed label taps the button; performClick() &&
        // false keeps the tap from ending the wait, so taps repeat until one lands after the
        // follow status has come.
        waitFor(() -> follow.isShown() && follow.getText().toString().equals(home.getString(R.string.followed)) || follow.performClick() && false);
        // The single follow from the signed-in user brings the author's fans count to 1.
        assertEquals("1", ((TextView) home.findViewById(R.id.tv_fans_num)).getText().toString());
    }

    @Test
    public void tappingTheAuthorBeforeTheNoteHasLoadedOpensNothing() {
        // Built straight from createDetailIntent for n1, so no page script has handed over the
        // note info yet.
        Activity page = Robolectric.buildActivity(EverHubNoteDetailWebActivity.class,
                EverHubNoteDetailWebActivity.createDetailIntent(RuntimeEnvironment.getApplication(), "n1", 0)).setup().get();
        page.findViewById(R.id.user_info_title).performClick(); // the page has not handed over the note yet
        assertNull(nextStarted());
    }

    @Test
    public void aChannelWithRemindersOffAndNoStartTimeShowsNoReminderDot() {
        // With the reminder flag 0 and an empty start time, getShowReminder() must be false.
        assertFalse(new com.obnevio.discoveryinxiang.model.CategoryInfo(7, "Travel", 0, "").getShowReminder());
    }

    /** No script runs here: hands the note page's screen the note, as the page does when it loads. */
    private static void loaded(Activity page, String html) throws Exception {
        // Takes the quoted argument of the page's setBlogNoteInfo(...) call out of the html: the
        // regex takes the shortest double-quoted text ending in an unescaped quote, and Gson
        // unquotes it. For example, setBlogNoteInfo("{\"a\":1}") yields {"a":1}.
        String info = new Gson().fromJson(html.replaceAll("(?s).*setBlogNoteInfo\\((\".*?[^\\\\]\")\\);.*", "$1"), String.class);
        // The page registers its bridge object under discoveryHandlers; setBlogNoteInfo is called
        // on it by reflection, with access forced open, as the page's script would call it.
        Object bridge = shadowOf((WebView) page.findViewById(R.id.web_view)).getJavascriptInterface("discoveryHandlers");
        Method set = bridge.getClass().getDeclaredMethod("setBlogNoteInfo", String.class);
        set.setAccessible(true);
        set.invoke(bridge, info);
        // Runs whatever the call queued on the main thread before the caller checks the page.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void saveOnANotePageBringsTheNoteIntoTheSaversNotesWithTheNextSync() throws Exception {
        assertTrue(signedIn.sync()); // the default notebook
        Activity page = Robolectric.buildActivity(EverHubNoteDetailWebActivity.class,
                EverHubNoteDetailWebActivity.createDetailIntent(RuntimeEnvironment.getApplication(), "n1", 0)).setup().get();
        String url = shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
        loaded(page, new OkHttpClient().newCall(new Request.Builder().url(url)
                .header("Cookie", "auth=" + signedIn.account.info().getAuthToken()).build()).execute().body().string());
        page.findViewById(R.id.save_btn).performClick();
        // Each of up to 50 rounds advances the looper 100 ms, syncs, and counts local notes with
        // the published title; the loop stops once one is found.
        int saved = 0;
        for (int i = 0; i < 50 && saved == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the save request, then the sync
            assertTrue(signedIn.sync());
            try (android.database.Cursor c = signedIn.account.getDatabase().getReadableDatabase()
                    .rawQuery("SELECT 1 FROM notes WHERE title=?", new String[]{"Annual packing list"})) {
                saved = c.getCount();
            }
        }
        // Exactly one note must arrive, with no duplicate from the repeated syncs.
        assertEquals(1, saved);
    }

    @Test
    public void theFeedRecommendsAnotherAuthorWhoPublished() {
        // The controller is kept so the activity can be taken through pause, stop and destroy at
        // the end.
        org.robolectric.android.controller.ActivityController<com.obnevio.main.activity.MainActivity> screen =
                Robolectric.buildActivity(com.obnevio.main.activity.MainActivity.class).setup();
        Activity main = screen.get();
        main.findViewById(R.id.maintab_discovery).performClick(); // its first channel is the recommendations
        RecyclerView[] authors = {null};
        // The decor view is searched again on each poll because the authors row appears only after
        // the feed loads; the array carries the match out of the lambda.
        waitFor(() -> (authors[0] = authors(main.getWindow().getDecorView())) != null && authors[0].getChildCount() > 0);
        View card = authors[0].getChildAt(0);
        assertEquals("ann@example.com", ((TextView) card.findViewById(R.id.name)).getText().toString());
        assertEquals("Travel", ((TextView) card.findViewById(R.id.title)).getText().toString()); // where she publishes
        screen.pause().stop().destroy(); // no later test's frame lays its tabs out again
    }

    /** The feed's row of recommended authors, when it shows. */
    private static RecyclerView authors(View view) {
        // Depth-first search: returns this view if it is a RecyclerView backed by the
        // recommended-author adapter, otherwise searches each child of a ViewGroup in order, and
        // returns null when nothing matches.
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof com.obnevio.discoveryinxiang.ui.adapter.NoteRecommendAuthorAdapter) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = authors(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void theNewFollowersCountCountsTheFollowsSinceTheFollowerListWasSeen() throws Exception {
        // Starts at -1 so the wait cannot pass before the callback delivers 0.
        int[] counter = {-1};
        FollowRequests.INSTANCE.getNewFollowCount(count -> {
            counter[0] = count;
            return kotlin.Unit.INSTANCE;
        });
        waitFor(() -> counter[0] == 0);
        // ann follows bob from her own install
        ServiceLocator.accountManager().setActiveAccount(StandInAccounts.signIn(signedIn.server, "ann@example.com", "secret"));
        // The follow is posted while the second account is active, so it is a follow of the
        // signed-in user; the signed-in account is made active again before counting.
        boolean[] followed = {false};
        FollowRequests.INSTANCE.postFollow(String.valueOf(signedIn.user.id), false, false, status -> {
            // A null status counts as not followed.
            followed[0] = status != null && status.isFollowing();
            return kotlin.Unit.INSTANCE;
        });
        waitFor(() -> followed[0]);
        ServiceLocator.accountManager().setActiveAccount(signedIn.account);
        FollowRequests.INSTANCE.getNewFollowCount(count -> {
            counter[0] = count;
            return kotlin.Unit.INSTANCE;
        });
        // One follow has come since the list was last seen.
        waitFor(() -> counter[0] == 1);

        // bob looks at his followers (his home page opens the list for its owner): none is new after that
        RecyclerView fans = Robolectric.buildActivity(EverHubFollowActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                EverHubFollowActivity.class).putExtra("extra_follow_type", 1)).setup().get().findViewById(R.id.follow_list);
        // The count is asked again only after the follower list shows an entry, which is what must
        // mark the follows as seen.
        waitFor(() -> fans.getAdapter().getItemCount() > 0);
        FollowRequests.INSTANCE.getNewFollowCount(count -> {
            counter[0] = count;
            return kotlin.Unit.INSTANCE;
        });
        waitFor(() -> counter[0] == 0);
    }

    @Test
    public void theRoutersHomePageAndTopicOpenWithTheirKeys() {
        // A router home-page link sent through the proxy activity must start the home page with
        // the author id as an int extra.
        Intent proxy = Router.newProxyIntentBuilder().hostAndPath("obnevio://openDiscoveryHomePage?userID=" + ann.id)
                .proxyActivity(ProxyIntentActivity.class).buildProxyIntent();
        Robolectric.buildActivity(ProxyIntentActivity.class, proxy).setup();
        assertEquals(ann.id, nextStarted().getIntExtra("visitor_user_id", -1));

        // A topic link with guid 5 must start the topic list; that screen is built from the
        // started intent and its title must load as Travel.
        proxy = Router.newProxyIntentBuilder().hostAndPath("obnevio://discovery/subject?guid=5")
                .proxyActivity(ProxyIntentActivity.class).buildProxyIntent();
        Robolectric.buildActivity(ProxyIntentActivity.class, proxy).setup();
        Activity topic = Robolectric.buildActivity(EverhubTopicListActivity.class, nextStarted()).setup().get();
        TextView title = topic.findViewById(R.id.title);
        waitFor(() -> "Travel".contentEquals(title.getText()));
    }

    /**
     * Opens the signed-in user's own home page through newIntentForUser with 0 and an empty
     * string, and waits until the nick name is non-empty.
     */
    private static Activity ownHomePage() {
        Activity home = Robolectric.buildActivity(HomePageActivity.class,
                HomePageActivity.newIntentForUser(RuntimeEnvironment.getApplication(), 0, "")).setup().get();
        waitFor(() -> home.findViewById(R.id.nick_name) != null && ((TextView) home.findViewById(R.id.nick_name)).length() > 0);
        return home;
    }

    @Test
    public void aPickedPictureBecomesTheHomePagesBackground() throws Exception {
        Activity home = ownHomePage();
        home.findViewById(R.id.change_background).performClick();
        Activity choose = Robolectric.buildActivity(ChooseBackgroundActivity.class, nextStarted()).setup().get();
        choose.findViewById(R.id.choose_background_pick).performClick();
        // The pick button must start a content picker for a result; the test answers it with a
        // file of its own.
        ShadowActivity.IntentForResult picker = shadowOf(choose).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dunes.png");
        // Writes a 60x30 PNG, all black since new pixels are zero, into the cache directory as the
        // picked picture.
        ImageIO.write(new BufferedImage(60, 30, BufferedImage.TYPE_INT_RGB), "png", picture);
        shadowOf(choose).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The background screen finishes once the picture is handled; this is awaited before the
        // home page is opened again.
        waitFor(choose::isFinishing);

        // The page loaded again hands its background on to the background screen.
        ownHomePage().findViewById(R.id.background).performClick();
        String background = nextStarted().getStringExtra("key_bg_url");
        // The background url must point into the server's binary-data storage, so the picture was
        // uploaded rather than kept as a local file.
        assertTrue(background, background.startsWith(signedIn.server.url() + "/files/common-services/binary-datas"));
    }

    /**
     * Returns the resource id the image view's drawable was created from, which tells the enabled
     * and disabled switch icons apart.
     */
    private static int icon(Activity screen, int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void anAuthorTurnsCommentsOffForANoteAndForThePage() {
        // Publishes a note for the signed-in user so the own home page has a note row with its own
        // comment switch.
        DiscoveryService.publish(signedIn.server, signedIn.user, "n2", "Bread at home", "Flour, water, salt", 4);
        Activity home = ownHomePage();
        waitFor(() -> home.findViewById(R.id.comment_switch).isShown() && home.findViewById(R.id.item_comment_switch) != null);
        home.findViewById(R.id.item_comment_switch).performClick(); // the note's switch
        waitFor(() -> icon(home, R.id.item_comment_switch) == R.drawable.everhub_item_comment_disable_eng);
        home.findViewById(R.id.comment_switch).performClick(); // the page's switch
        waitFor(() -> icon(home, R.id.comment_switch) == R.drawable.everhub_comment_disable_eng);

        // Each reload builds a new activity, so the icons read afterwards come from the server's
        // stored settings, not the previous screen.
        Activity reloaded = ownHomePage();
        waitFor(() -> reloaded.findViewById(R.id.comment_switch).isShown());
        assertEquals(R.drawable.everhub_comment_disable_eng, icon(reloaded, R.id.comment_switch));
        reloaded.findViewById(R.id.comment_switch).performClick(); // the page's comments on again
        waitFor(() -> icon(reloaded, R.id.comment_switch) == R.drawable.everhub_comment_enable_eng);

        Activity again = ownHomePage();
        waitFor(() -> again.findViewById(R.id.comment_switch).isShown() && again.findViewById(R.id.item_comment_switch) != null);
        assertEquals(R.drawable.everhub_comment_enable_eng, icon(again, R.id.comment_switch));
        // The note's switch stays off after the page's switch goes back on, so the two settings
        // are kept apart.
        assertEquals(R.drawable.everhub_item_comment_disable_eng, icon(again, R.id.item_comment_switch));
    }

    @Test
    public void hotTagsListThePublishedNotesTagsAndATagOpensItsNotes() throws Exception {
        assertTrue(signedIn.sync()); // the default notebook
        EvernoteSession session = EvernoteService.getSession(signedIn.account);
        SyncConnection connection = session.getSyncConnection();
        String[] tags = {"Food", "Hiking"};
        // Creates two tags directly through the sync client, with guids t-Food and t-Hiking.
        for (String name : tags) {
            connection.getClient().createTag(session.getAuthenticationToken(), new Tag("t-" + name, name, null));
        }
        // Hiking is on both notes and Food on one, and the hot tags list must show them in that
        // order; the third column is a comma-separated list of tag guids.
        String[][] notes = {{"n2", "Trail mix", "t-Food,t-Hiking"}, {"n3", "Ridge walk", "t-Hiking"}};
        for (String[] n : notes) {
            ConflictInfo note = new ConflictInfo();
            note.setGuid(n[0]);
            note.setTitle(n[1]);
            note.setNotebookGuid(signedIn.account.info().getDefaultNotebookGuid());
            note.setContent("<en-note><div>" + n[1] + "</div></en-note>");
            note.setTagGuids(Arrays.asList(n[2].split(",")));
            note.setActive(true);
            connection.getClient().createNote(session.getAuthenticationToken(), note);
            DiscoveryService.publish(signedIn.server, signedIn.user, n[0], n[1], "", 3);
        }
        // The connection is closed once both notes exist on the server.
        connection.close();

        HotTagRepository.InstanceHolder.instance.popTagList = null; // the search screen of another test loaded them, before any tag
        Activity screen = Robolectric.buildActivity(EverhubTagsActivity.class).setup().get();
        ViewGroup list = screen.findViewById(R.id.tags_container);
        // The container holds one child per hot tag, and two are expected.
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("Hiking", ((TextView) list.getChildAt(0).findViewById(R.id.tag_name)).getText().toString());
        assertEquals("Food", ((TextView) list.getChildAt(1).findViewById(R.id.tag_name)).getText().toString());

        // The second child is Food; the topic list built from the started intent must list Trail
        // mix, the note tagged Food.
        list.getChildAt(1).performClick();
        Activity food = Robolectric.buildActivity(EverhubTopicListActivity.class, nextStarted()).setup().get();
        ViewGroup rows = food.findViewById(R.id.rv);
        // Rows are scanned again on each poll, since the list fills only after its request
        // returns.
        waitFor(() -> {
            for (int i = 0; i < rows.getChildCount(); i++) {
                View title = rows.getChildAt(i).findViewById(R.id.title);
                if (title instanceof TextView && "Trail mix".contentEquals(((TextView) title).getText())) return true;
            }
            return false;
        });
    }
}
