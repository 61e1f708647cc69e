/*
 * Robolectric tests of the home screen's Tags tab and of the tag list it opens. Each test first
 * stores web-page items on the service, each with at most one tag, then opens EldarenMainActivity
 * and switches to the Tags tab. It drives rows, popup menus and dialogs, and calls
 * HomeFilterTest.settle after each step so that background work posts back. Helpers open a tag's
 * list, add a tag through the tab's + menu, add a sub-tag and pin a tag, and read the rows and the
 * side-bar letters as strings, which the tests then compare.
 */
package com.obnevio.eldaren.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.Evernote;
import com.evernote.android.room.entity.Solvira;
import com.evernote.android.room.entity.SolviraTagRecord;
import com.evernote.android.room.types.KollectionType;
import com.evernote.client.StandInSignIn;
import com.obnevio.eldaren.R;
import com.obnevio.eldaren.activity.EldarenMainActivity;
import com.obnevio.eldaren.activity.SolviraProxyActivity;
import com.obnevio.eldaren.repository.network.SolviraOperateNetRepository;
import com.obnevio.eldaren.viewmodel.SolviraTagViewModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TagItemsTest {

    /**
     * JUnit applies this rule around every test; every item and tag below is stored under the
     * account it provides.
     */
    @Rule
    public StandInSignIn signIn = new StandInSignIn("tagger@example.org");

    /** An item saved from another device, with its tags. */
    private static void savedElsewhere(String title, String tag) {
        Solvira item = HomeFilterTest.savedElsewhere(title, KollectionType.WEB_PAGE);
        if (tag != null) {
            ArrayList<SolviraTagRecord> tags = new ArrayList<>();
            tags.add(new SolviraTagRecord(Evernote.generateUuid(), tag));
            new SolviraOperateNetRepository().updateTags(item.getGuid(), tags);
        }
    }

    /** The tag's list, opened from its row in the Tags tab. */
    private static SolviraProxyActivity openTheTagsList() throws Exception {
        // The activity is made visible so that its tabs, popups and dialogs can lay out and take
        // clicks.
        EldarenMainActivity home = Robolectric.buildActivity(EldarenMainActivity.class).setup().visible().get();
        HomeFilterTest.settle();

        home.findViewById(R.id.tab_label).performClick();
        HomeFilterTest.settle();
        RecyclerView tags = home.findViewById(R.id.rv_label);
        // The test fails here unless the tab has exactly one tag row, which is the row clicked
        // next.
        assertEquals(1, tags.getAdapter().getItemCount());
        tags.getChildAt(0).performClick();

        // Robolectric records the started intent without launching it, so the tag list activity is
        // built from that intent by hand.
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(SolviraProxyActivity.class.getName(), opened.getComponent().getClassName());
        SolviraProxyActivity tagList = Robolectric.buildActivity(SolviraProxyActivity.class, opened).setup().visible().get();
        HomeFilterTest.settle();
        return tagList;
    }

    @Test
    public void aTagRowInTheTagsTabOpensTheTagsItems() throws Exception {
        savedElsewhere("Green tea guide", "Tea");
        savedElsewhere("Bike repair", null);
        SolviraProxyActivity tagList = openTheTagsList();
        // "Bike repair" has no tag, so the tag's list holds only the tagged item.
        assertEquals(Collections.singletonList("Green tea guide"), HomeFilterTest.titlesShown(tagList.findViewById(R.id.recycler_view)));
    }

    @Test
    public void byAnnotationInATagsListUnchecksByItem() throws Exception {
        savedElsewhere("Green tea guide", "Tea");
        SolviraProxyActivity tagList = openTheTagsList();
        RadioButton byAnnotation = tagList.findViewById(R.id.rb_by_annotation);
        // performClick on a radio button checks it; the assertions below confirm that the other
        // option is unchecked.
        byAnnotation.performClick();
        HomeFilterTest.settle();
        assertTrue(byAnnotation.isChecked());
        assertFalse(tagList.<RadioButton>findViewById(R.id.rb_by_content).isChecked());
        // The tag's item has no annotations: the list says so.
        String none = tagList.getString(R.string.eldaren_all_comment);
        // This loop runs up to 20 more settle rounds, stopping as soon as the empty-annotation
        // message is shown.
        for (int i = 0; i < 20 && !shows(tagList.getWindow().getDecorView(), none); i++) HomeFilterTest.settle();
        assertTrue(shows(tagList.getWindow().getDecorView(), none));
    }

    /**
     * Searches depth-first. A TextView whose text matches answers with isShown(), which is false
     * if it or any ancestor is hidden; a false answer lets the search go on to later siblings.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v.isShown();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** The home screen on its Tags tab, once the user has added a tag from the tab's + beside an item's tag. */
    private static EldarenMainActivity addedFromTheTagsTab(String itemsTag, String name) throws Exception {
        savedElsewhere("Green tea guide", itemsTag);
        EldarenMainActivity home = Robolectric.buildActivity(EldarenMainActivity.class).setup().visible().get();
        HomeFilterTest.settle();
        home.findViewById(R.id.tab_label).performClick();
        HomeFilterTest.settle();

        // The tab's +, Tag: the user names the new tag and confirms.
        for (Fragment tab : home.getSupportFragmentManager().getFragments()) {
            if (tab instanceof EldarenMainFragment && tab.isVisible()) tab.requireView().findViewById(R.id.iv_home_add).performClick();
        }
        HomeFilterTest.settle();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) menu.getContentView().findViewById(R.id.ll_content)).getChildAt(0).performClick();
        HomeFilterTest.settle();
        Dialog named = ShadowDialog.getLatestDialog();
        named.<EditText>findViewById(R.id.et_label_name).setText(name);
        // Confirming does not close the dialog when the name is refused, which the slash test
        // relies on.
        named.findViewById(R.id.btn_confirm).performClick();
        HomeFilterTest.settle();
        return home;
    }

    /**
     * Reads only the rows currently laid out as children, not the whole adapter; List.toString
     * gives the "[a, b]" form used by the assertions.
     */
    private static String tagsShown(EldarenMainActivity home) {
        RecyclerView tags = home.findViewById(R.id.rv_label);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < tags.getChildCount(); i++) {
            shown.add(tags.getChildAt(i).<TextView>findViewById(R.id.tv_label_name).getText().toString().trim());
        }
        return shown.toString();
    }

    @Test
    public void aLetterTagAddedFromTheTagsTabGoesAfterTheHashTags() throws Exception {
        // A name starting with a digit sorts before a name starting with a letter, so "3d prints"
        // comes ahead of "Books".
        assertEquals("[3d prints, Books]", tagsShown(addedFromTheTagsTab("3d prints", "Books")));
    }

    @Test
    public void aTagAddedFromTheTagsTabIsListedOnceBesideTheOthersAndInTheLetterIndex() throws Exception {
        EldarenMainActivity home = addedFromTheTagsTab("Tea", "Books");
        assertEquals("[Books, Tea]", tagsShown(home));
        // Each tag's first letter appears once in the index.
        assertEquals("[B, T]", lettersOf(home));
    }

    @Test
    public void aNewTagNamedWithASlashIsRefusedAndItsDialogStaysOpen() throws Exception {
        // The name contains a slash, so the rows stay as they were and the naming dialog is still
        // showing.
        EldarenMainActivity home = addedFromTheTagsTab("Tea", "Tea/Green");
        assertEquals("[Tea]", tagsShown(home));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The side bar's letters, as the Tags tab gives them to it. */
    private static String lettersOf(EldarenMainActivity home) {
        List<Character> letters = null;
        for (Fragment tab : home.getSupportFragmentManager().getFragments()) {
            for (Fragment inner : tab.getChildFragmentManager().getFragments()) {
                if (inner instanceof SolviraTagFragment) letters = new ViewModelProvider(inner).get(SolviraTagViewModel.class).getLetterLiveData().getValue();
            }
        }
        return String.valueOf(letters);
    }

    @Test
    public void renameInATagsMenuStartsFromItsNameAndRenamesIt() throws Exception {
        savedElsewhere("Green tea guide", "Tea");
        EldarenMainActivity home = Robolectric.buildActivity(EldarenMainActivity.class).setup().visible().get();
        HomeFilterTest.settle();
        home.findViewById(R.id.tab_label).performClick();
        HomeFilterTest.settle();

        // A long press on the tag's row, then Rename in its menu.
        ((RecyclerView) home.findViewById(R.id.rv_label)).getChildAt(0).performLongClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_rename).performClick();
        HomeFilterTest.settle();
        Dialog named = ShadowDialog.getLatestDialog();
        // The rename dialog opens already filled with the tag's current name.
        assertEquals("Tea", named.<EditText>findViewById(R.id.et_label_name).getText().toString());
        named.<EditText>findViewById(R.id.et_label_name).setText("Green tea");
        named.findViewById(R.id.btn_confirm).performClick();
        HomeFilterTest.settle();
        assertEquals("[Green tea]", tagsShown(home));
    }

    /** On the Tags tab, Tea's menu: a sub-tag Green, then Pin to top; gives the tab's rows. */
    private static RecyclerView addGreenUnderTeaAndPinTea(EldarenMainActivity home) throws InterruptedException {
        home.findViewById(R.id.tab_label).performClick();
        HomeFilterTest.settle();
        RecyclerView rows = home.findViewById(R.id.rv_label);
        rows.getChildAt(1).performLongClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_add_child_node).performClick();
        HomeFilterTest.settle();
        ShadowDialog.getLatestDialog().<EditText>findViewById(R.id.et_label_name).setText("Green");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        HomeFilterTest.settle();
        rows.getChildAt(1).performLongClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_top).performClick();
        HomeFilterTest.settle();
        return rows;
    }

    @Test
    public void afterTabSwitchesThePinnedTagStaysPinnedAndInItsPlaceAndAFoldedTagOpens() throws Exception {
        savedElsewhere("Green tea guide", "Tea");
        savedElsewhere("Bike repair", "Bikes");
        EldarenMainActivity home = Robolectric.buildActivity(EldarenMainActivity.class).setup().visible().get();
        HomeFilterTest.settle();
        RecyclerView rows = addGreenUnderTeaAndPinTea(home);

        // Two round trips, so any state that survives one view rebuild is tested again on the
        // next.
        for (int i = 0; i < 2; i++) { // to Collections and back to Tags
            home.findViewById(R.id.tab_home).performClick();
            HomeFilterTest.settle();
            home.findViewById(R.id.tab_label).performClick();
            HomeFilterTest.settle();
        }
        assertEquals("[Tea, Bikes, Tea]", tagsShown(home)); // the pinned section, then the tags by letter
        assertEquals("[B, T]", lettersOf(home));
        // Back once more, Tea's expand mark tapped while the tab's reload is on its way (its new rows come
        // before the tapped row's sub-tags): no sub-tag row strays to the top, and Tea then opens as usual
        home.findViewById(R.id.tab_home).performClick();
        HomeFilterTest.settle();
        home.findViewById(R.id.tab_label).performClick();
        home.getSupportFragmentManager().executePendingTransactions();
        Thread.sleep(1000);
        // Row 2 is Tea's place in the by-letter section, after the pinned Tea and Bikes.
        rows.getChildAt(2).findViewById(R.id.iv_expand).performClick();
        HomeFilterTest.settle();
        // The tap made before the reload landed leaves the rows unchanged: Tea stays folded and no
        // sub-tag row shows.
        assertEquals("[Tea, Bikes, Tea]", tagsShown(home));
        rows.getChildAt(2).findViewById(R.id.iv_expand).performClick(); // Tea's expand mark
        HomeFilterTest.settle();
        assertEquals("[Tea, Bikes, Tea, Green]", tagsShown(home));
    }

    @Test
    public void afterASwitchAFoldedTagsMarkOpensItsSubTagOnceUnderItAndThePinnedTagStays() throws Exception {
        savedElsewhere("Green tea guide", "Tea");
        savedElsewhere("Bike repair", "Bikes");
        savedElsewhere("Sea urchins", "Urchin");
        EldarenMainActivity home = Robolectric.buildActivity(EldarenMainActivity.class).setup().visible().get();
        HomeFilterTest.settle();
        RecyclerView rows = addGreenUnderTeaAndPinTea(home);
        // Urchin held (its menu closed unused) while Tea opens above it, the list drawn as each frame draws it.
        rows.getChildAt(3).performLongClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        rows.getChildAt(2).findViewById(R.id.iv_expand).performClick();
        HomeFilterTest.settle();
        // Drawing into a bitmap the size of the list runs a full draw pass, as a frame would;
        // createBitmap throws if the list has zero width or height.
        rows.draw(new Canvas(Bitmap.createBitmap(rows.getWidth(), rows.getHeight(), Bitmap.Config.ARGB_8888)));

        home.findViewById(R.id.tab_home).performClick(); // to Collections and back to Tags
        HomeFilterTest.settle();
        home.findViewById(R.id.tab_label).performClick();
        HomeFilterTest.settle();
        rows.getChildAt(2).findViewById(R.id.iv_expand).performClick(); // Tea's expand mark
        HomeFilterTest.settle();
        // Green appears once, directly under the expanded Tea, and Urchin keeps its place after
        // it.
        assertEquals("[Tea, Bikes, Tea, Green, Urchin]", tagsShown(home));
    }
}
