/*
 * Robolectric tests for SolviraTagFragment, the tag tab, hosted in a plain fragment activity. Each
 * test writes tags straight into the local database through SolviraTagDbRepository on a worker
 * thread and waits for that write to finish. It then adds the fragment and polls until the list
 * adapter holds the tags. The tests cover loading while offline, tapping the side letter index,
 * scrolling to a tag posted on RxBus after the fragment's view is rebuilt, and the constraint
 * links of a tag's long-press menu as it flips below, above and below a row. Two helpers read a
 * menu view's constraint parameters and send a tap to a view.
 */
package com.obnevio.eldaren.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.android.room.entity.SolviraRelationNode;
import com.evernote.android.room.entity.SolviraTag;
import com.evernote.client.SignedInAccount;
import com.evernote.ui.EvernoteFragmentActivity;
import com.obnevio.eldaren.R;
import com.obnevio.eldaren.repository.db.SolviraTagDbRepository;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

import bus.RxBus;

/**
 * No class-wide graphics mode is set; only the side-bar test opts into native graphics.
 */
@RunWith(RobolectricTestRunner.class)
public class SolviraTagFragmentTest {

    /**
     * JUnit applies this rule around every test, and the tag repository and fragment run under the
     * account it provides.
     */
    @Rule
    public final SignedInAccount signedIn = new SignedInAccount();

    @Test
    public void theTagTabShowsTheTagsStoredOnTheDeviceWhenItOpensOffline() throws Exception {
        // Stored with id 11 and name "Travel"; the remaining constructor arguments are left zero
        // or empty.
        SolviraTag travel = new SolviraTag(11L, 0L, 0L, "", "Travel", "TRAVEL", 0, 0, 0L, 0L, 0L, 0);
        // get() blocks the test until the insert has finished, so the fragment's first read
        // already sees the tag.
        Executors.newSingleThreadExecutor().submit(() -> // Room refuses the main thread
                SolviraTagDbRepository.Companion.getInstance().insertTags(Collections.singletonList(travel))).get();

        // The main screen's tag tab, offline: no tag sync brings anything.
        SolviraTagFragment tab = new SolviraTagFragment();
        EvernoteFragmentActivity host = Robolectric.buildActivity(EvernoteFragmentActivity.class).setup().get();
        // commitNow adds the fragment synchronously, which is why requireView() can be called on
        // the next line.
        host.getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, tab).commitNow();
        RecyclerView.Adapter<?> tree = ((RecyclerView) tab.requireView().findViewById(R.id.rv_label)).getAdapter();
        // This loop polls up to 100 times, 20 ms apart, and ends as soon as the adapter has any
        // row.
        for (int i = 0; i < 100 && tree.getItemCount() == 0; i++) {
            Thread.sleep(20); // the local read runs on an IO thread and posts back to the main looper
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly one row: the one stored tag, with no extra rows from elsewhere.
        assertEquals(1, tree.getItemCount());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the side bar spaces its letters by the font's height, which only native graphics measure
    public void hashInTheSideIndexScrollsToTheFirstTagThatStartsWithNoLetter() throws Exception {
        List<SolviraTag> tags = new ArrayList<>();
        // "3d prints" starts with a digit, so it is the one tag that falls under # rather than
        // under a letter.
        tags.add(new SolviraTag(1L, 0L, 0L, "", "3d prints", "3D PRINTS", 0, 0, 0L, 0L, 0L, 0));
        for (char c = 'A'; c <= 'T'; c++) {
            // The ids are 10 plus the character code, so 'A' gives 75 and 'T' gives 94, clear of
            // the digit tag's id 1; the names run "Atag" to "Ttag". Together with the digit tag
            // that makes 21 tags.
            tags.add(new SolviraTag(10L + c, 0L, 0L, "", c + "tag", c + "TAG", 0, 0, 0L, 0L, 0L, 0));
        }
        Executors.newSingleThreadExecutor().submit(() ->
                SolviraTagDbRepository.Companion.getInstance().insertTags(tags)).get();
        SolviraTagFragment tab = new SolviraTagFragment();
        EvernoteFragmentActivity host = Robolectric.buildActivity(EvernoteFragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, tab).commitNow();
        RecyclerView list = tab.requireView().findViewById(R.id.rv_label);
        // This loop waits until all 21 tags are in the adapter before the side bar is used.
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() < 21; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View sideBar = tab.requireView().findViewById(R.id.side_bar); // its letters: #, A, ..., T

        // A y of height minus 1 lands on the bottom letter, T, so the list scrolls away from the
        // top.
        tap(sideBar, sideBar.getHeight() - 1); // T
        // Checking that the list has left position 0 first means the return to 0 below comes from
        // the # tap, not from where the list started.
        assertTrue(((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition() > 0);
        tap(sideBar, 1); // #
        assertEquals(0, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
        // trim() drops any spaces around the shown label before it is compared.
        assertEquals("3d prints", list.getChildAt(0).<TextView>findViewById(R.id.tv_label_name).getText().toString().trim());
    }

    @Test
    public void aTagLocatedAfterTheTabComesBackFromTheBackStackIsScrolledTo() throws Exception {
        // The ids are 100 plus the character code (165 to 184), a range apart from the other
        // tests' ids.
        List<SolviraTag> tags = new ArrayList<>();
        for (char c = 'A'; c <= 'T'; c++) {
            tags.add(new SolviraTag(100L + c, 0L, 0L, "", c + "tag", c + "TAG", 0, 0, 0L, 0L, 0L, 0));
        }
        Executors.newSingleThreadExecutor().submit(() ->
                SolviraTagDbRepository.Companion.getInstance().insertTags(tags)).get();
        SolviraTagFragment tab = new SolviraTagFragment();
        ActivityController<EvernoteFragmentActivity> host = Robolectric.buildActivity(EvernoteFragmentActivity.class).setup();
        FragmentManager fragments = host.get().getSupportFragmentManager();
        fragments.beginTransaction().add(R.id.fragment_container, tab).commitNow();
        // The tab goes to the back stack and comes back: its view is made anew.
        fragments.beginTransaction().detach(tab).commitNow();
        fragments.beginTransaction().attach(tab).commitNow();
        RecyclerView list = tab.requireView().findViewById(R.id.rv_label);
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() < 20; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // tags.get(19) is "Ttag", the last of the 20 tags, so reaching it needs a scroll.
        SolviraRelationNode located = new SolviraRelationNode(); // a tag located from another screen
        located.setSelf(tags.get(19));
        RxBus.getDefault().post(located);
        // This loop waits up to 20 rounds, 20 ms apart, for the first visible position to leave 0.
        for (int i = 0; i < 20 && ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition() > 0);
        // Removes the SolviraRelationNode held on the bus and destroys the host, so neither
        // outlives this test.
        RxBus.getDefault().removeSticky(SolviraRelationNode.class);
        host.destroy();
    }

    /** A tag's menu shown below a top row, then above a low row, then below again: each time the list and the row copy keep one link between them. */
    @Test
    public void aTagsMenuReusedAboveAndBelowKeepsOnlyTheLinksOfItsPlace() throws Exception {
        List<SolviraTag> tags = new ArrayList<>();
        for (char c = 'A'; c <= 'T'; c++) {
            tags.add(new SolviraTag(200L + c, 0L, 0L, "", c + "tag", c + "TAG", 0, 0, 0L, 0L, 0L, 0));
        }
        Executors.newSingleThreadExecutor().submit(() ->
                SolviraTagDbRepository.Companion.getInstance().insertTags(tags)).get();
        SolviraTagFragment tab = new SolviraTagFragment();
        // visible() attaches the activity's window, which the popup shown on a long press needs.
        EvernoteFragmentActivity host = Robolectric.buildActivity(EvernoteFragmentActivity.class).setup().visible().get();
        host.getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, tab).commitNow();
        RecyclerView list = tab.requireView().findViewById(R.id.rv_label);
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() < 20; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        list.getChildAt(0).performLongClick(); // room for the menu below only
        // The menu's content view is captured only once; the later assertions reread this same
        // view, so they pass only if each long press reuses it.
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Below a row, the list's top is linked to the bottom of the anchor.
        assertEquals(R.id.fl_anchor, linksOf(menu, R.id.sv_operate_list).topToBottom);
        list.getChildAt(list.getChildCount() - 1).performLongClick(); // room above
        // Above a row, the list's bottom is linked to the anchor's top, and the anchor's top to
        // the list's bottom.
        assertEquals(R.id.fl_anchor, linksOf(menu, R.id.sv_operate_list).bottomToTop);
        assertEquals(R.id.sv_operate_list, linksOf(menu, R.id.fl_anchor).topToBottom);
        // The anchor's bottom-to-top link is UNSET, so no link is left from an earlier placement.
        assertEquals(ConstraintLayout.LayoutParams.UNSET, linksOf(menu, R.id.fl_anchor).bottomToTop);
        list.getChildAt(0).performLongClick();
        assertEquals(R.id.fl_anchor, linksOf(menu, R.id.sv_operate_list).topToBottom);
        // Back below a row, the list's bottom-to-top link from the above placement is cleared.
        assertEquals(ConstraintLayout.LayoutParams.UNSET, linksOf(menu, R.id.sv_operate_list).bottomToTop);
    }

    /**
     * Reads the view's constraint parameters. It throws ClassCastException if the view's parent is
     * not a ConstraintLayout, and NullPointerException if no view has that id.
     */
    private static ConstraintLayout.LayoutParams linksOf(View menu, int id) {
        return (ConstraintLayout.LayoutParams) menu.findViewById(id).getLayoutParams();
    }

    /**
     * Sends a down and an up at x = 5 and the given y, both at event time 0, then idles the looper
     * so the scroll the tap posts takes place.
     */
    private static void tap(View view, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5f, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5f, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
