/*
 * Covers the tag editing dialogs: adding, removing and saving tags on a locally stored picture
 * item, the tag field's length filter, the side bar's jump into the user's tag list, tag search
 * results, suggested tags, and that cancelled dialogs stop observing the tag tree. Items and tags
 * are written with Room through offMain, and waitFor polls a condition while moving the main
 * looper 200 ms per round, which also spaces out repeated clicks. tagDialogWith sets up an
 * account, an item and its tag tree, opens the dialog from the item's tag button and waits until
 * the tag list holds every given tag; several tests build on it.
 */
package com.obnevio.eldaren.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.InputFilter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.Evernote;
import com.evernote.android.room.entity.Solvira;
import com.evernote.android.room.entity.SolviraTag;
import com.evernote.android.room.entity.SolviraTagRecord;
import com.evernote.android.room.types.KollectionType;
import com.evernote.client.UserAccountInfo;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.util.ServiceLocator;
import com.obnevio.eldaren.R;
import com.obnevio.eldaren.activity.PictureNoteDetailActivity;
import com.obnevio.eldaren.repository.db.SolviraRepository;
import com.obnevio.eldaren.repository.db.SolviraTagDbRepository;
import com.obnevio.eldaren.repository.network.SolviraOperateNetRepository;
import com.obnevio.eldaren.util.TagInputFilter;
import com.obnevio.eldaren.viewmodel.SolviraTagSearchViewModel;
import com.obnevio.eldaren.viewmodel.SolviraTagViewModel;
import com.obnevio.eldaren.widget.SolviraTagTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import kotlin.Unit;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class TagEditDialogTest {

    /**
     * Runs the work on a fresh background thread and blocks for its result, so a Room call answers
     * synchronously on the test thread; failures come back as ExecutionException.
     */
    private static <T> T offMain(Callable<T> work) throws Exception {
        return Executors.newSingleThreadExecutor().submit(work).get(); // Room refuses the main thread
    }

    private static void waitFor(BooleanSupplier done) throws Exception {
        // At most 150 rounds, each 20 ms real time and 200 ms looper time, about 30 seconds of
        // looper clock; on timeout it just returns and the caller's assertion fails.
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            Thread.sleep(20); // IO threads post back to the main looper
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // clicks closer than 500 ms are dropped
        }
    }

    @Test
    public void tagsEditedOnALocalItemAreSavedWithTheTagsItAlreadyHad() throws Exception {
        ((Evernote) Evernote.getAppContext()).initializeLibraries();
        ServiceLocator.accountManager().setActiveAccount(UserAccountInfo.newAccount(7));
        Solvira.SolviraBuilder builder = new Solvira.SolviraBuilder();
        builder.setGuid("g-tags");
        builder.setTitle("Clipped picture");
        builder.setType(KollectionType.IMAGE);
        ArrayList<SolviraTagRecord> tags = new ArrayList<>();
        tags.add(new SolviraTagRecord("r1", "Travel"));
        tags.add(new SolviraTagRecord("r2", "Food"));
        // The item starts with two tag records, r1 Travel and r2 Food.
        builder.setTags(tags);
        Solvira item = builder.build();
        // The item must be in the database before its screen opens, since the screen loads it by
        // guid.
        offMain(() -> { SolviraRepository.Companion.getInstance().insert(item); return null; });

        // The item's screen, offline; its tag button opens the tag dialog.
        PictureNoteDetailActivity screen = Robolectric.buildActivity(PictureNoteDetailActivity.class,
                new Intent().putExtra("SOLVIRA_GUID", "g-tags")).setup().get();
        View tagButton = screen.findViewById(R.id.iv_tag);
        // The click is retried inside the wait until the latest dialog is a TagEditDialog, because
        // early clicks can land before the screen has loaded its item.
        waitFor(() -> { tagButton.performClick(); return ShadowDialog.getLatestDialog() instanceof TagEditDialog; });
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Runs what the dialog posted while opening, so its chips are laid out before they are
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        // Its tags stand as added; the user takes "Food" off and types "Books".
        ViewGroup added = dialog.findViewById(R.id.flow_added_tags);
        // Both stored tags show as chips in the added row.
        assertEquals(2, added.getChildCount());
        for (int i = 0; i < added.getChildCount(); i++) {
            SolviraTagTextView view = (SolviraTagTextView) added.getChildAt(i);
            // A click on an added chip takes that tag off; the loop matches by full name, so chip
            // order does not matter.
            if ("Food".equals(view.getLinkedTagRecord().getFullName())) view.performClick();
        }
        EditText input = dialog.findViewById(R.id.et_input_tag);
        input.setText("Books");
        // Done adds the typed text as a new tag.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        dialog.findViewById(R.id.tv_confirm).performClick();

        waitFor(() -> {
            try {
                Solvira stored = offMain(() -> SolviraRepository.Companion.getInstance().get("g-tags"));
                return stored.getTags() != null && stored.getTags().size() != 2;
            } catch (Exception e) { throw new RuntimeException(e); }
        });
        // The kept tag stays first and the new one is appended: Travel, then Books, with Food
        // gone.
        List<SolviraTagRecord> stored = offMain(() -> SolviraRepository.Companion.getInstance().get("g-tags")).getTags();
        List<String> names = new ArrayList<>();
        for (SolviraTagRecord record : stored) names.add(record.getFullName());
        // The names are compared through List.toString, so the expected text is "[Travel, Books]".
        assertEquals("[Travel, Books]", names.toString());
    }

    @Test
    public void theSaveButtonSavesTheAddedTags() throws Exception {
        ((Evernote) Evernote.getAppContext()).initializeLibraries();
        ServiceLocator.accountManager().setActiveAccount(UserAccountInfo.newAccount(7));
        Solvira.SolviraBuilder builder = new Solvira.SolviraBuilder();
        builder.setGuid("g-save");
        builder.setType(KollectionType.IMAGE);
        // This item starts with no tags, so any stored tag comes from the dialog.
        Solvira item = builder.build();
        offMain(() -> { SolviraRepository.Companion.getInstance().insert(item); return null; });
        PictureNoteDetailActivity screen = Robolectric.buildActivity(PictureNoteDetailActivity.class,
                new Intent().putExtra("SOLVIRA_GUID", "g-save")).setup().get();
        View tagButton = screen.findViewById(R.id.iv_tag);
        waitFor(() -> { tagButton.performClick(); return ShadowDialog.getLatestDialog() instanceof TagEditDialog; });
        Dialog dialog = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();

        // The user adds "Books" and leaves with the header's save button.
        EditText input = dialog.findViewById(R.id.et_input_tag);
        input.setText("Books");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        dialog.findViewById(R.id.tv_save).performClick();

        waitFor(() -> {
            try {
                Solvira stored = offMain(() -> SolviraRepository.Companion.getInstance().get("g-save"));
                // Any stored tag at all means the save has gone through.
                return stored.getTags() != null && !stored.getTags().isEmpty();
            } catch (Exception e) { throw new RuntimeException(e); }
        });
        // The save button also closes the dialog.
        assertFalse(dialog.isShowing());
        assertEquals("Books", offMain(() -> SolviraRepository.Companion.getInstance().get("g-save")).getTags().get(0).getFullName());
    }

    @Test
    public void aFullLengthTagCanBeReplacedByTypingOverIt() {
        EditText input = new EditText(Evernote.getAppContext());
        // TagInputFilter with 20 caps a tag's length; the replace below needs the filter to count
        // the replaced range as freed, 20 minus 20 plus 5 giving 5 characters, within the cap.
        input.setFilters(new InputFilter[]{new TagInputFilter(20)});
        input.setText("abcdefghijklmnopqrst"); // 20 characters, the most a tag may have
        input.getText().replace(0, 20, "Books"); // the user selects it all and types
        assertEquals("Books", input.getText().toString());
    }

    /** The tag dialog of a local item, opened from its screen's tag button once its tree has these tags. */
    private static Dialog tagDialogWith(List<SolviraTag> tags) throws Exception {
        ((Evernote) Evernote.getAppContext()).initializeLibraries();
        ServiceLocator.accountManager().setActiveAccount(UserAccountInfo.newAccount(7));
        Solvira.SolviraBuilder builder = new Solvira.SolviraBuilder();
        builder.setGuid("g-tree");
        builder.setType(KollectionType.IMAGE);
        Solvira item = builder.build();
        // The item and the tag tree are written in one background job, before the screen opens.
        offMain(() -> { SolviraRepository.Companion.getInstance().insert(item); SolviraTagDbRepository.Companion.getInstance().insertTags(tags); return null; });
        PictureNoteDetailActivity screen = Robolectric.buildActivity(PictureNoteDetailActivity.class,
                new Intent().putExtra("SOLVIRA_GUID", "g-tree")).setup().get();
        View tagButton = screen.findViewById(R.id.iv_tag);
        waitFor(() -> { tagButton.performClick(); return ShadowDialog.getLatestDialog() instanceof TagEditDialog; });
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView myTags = dialog.findViewById(R.id.rv_label);
        // Returns only once the tag list's adapter holds as many entries as tags were given; with
        // no tags that holds at once.
        waitFor(() -> myTags.getAdapter().getItemCount() == tags.size());
        return dialog;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the side bar spaces its letters by the font's height, which only native graphics measure
    public void aLetterInTheSideBarJumpsToItsTagsInMyTags() throws Exception {
        List<SolviraTag> tags = new ArrayList<>();
        // One tag named with a leading digit, which the side bar's # leads to, before twenty tags
        // Atag to Ttag.
        tags.add(new SolviraTag(1L, 0L, 0L, "", "3d prints", "3D PRINTS", 0, 0, 0L, 0L, 0L, 0));
        for (char c = 'A'; c <= 'T'; c++) {
            // Ids are 10 plus the letter's char code, 75 for A up to 94 for T, all distinct from
            // the first tag's 1.
            tags.add(new SolviraTag(10L + c, 0L, 0L, "", c + "tag", c + "TAG", 0, 0, 0L, 0L, 0L, 0));
        }
        Dialog dialog = tagDialogWith(tags);
        RecyclerView myTags = dialog.findViewById(R.id.rv_label);
        View sideBar = dialog.findViewById(R.id.side_bar); // its letters: #, A, ..., T

        // A touch just above the bottom edge lands on the last letter; a first visible position
        // past 0 shows the list has moved toward T's tag.
        tap(sideBar, sideBar.getHeight() - 1); // T
        assertTrue(((LinearLayoutManager) myTags.getLayoutManager()).findFirstVisibleItemPosition() > 0);
        // y = 1 lands on the top letter, #, whose tag is the first in the list.
        tap(sideBar, 1); // #
        assertEquals(0, ((LinearLayoutManager) myTags.getLayoutManager()).findFirstVisibleItemPosition());
    }

    @Test
    public void clearingTheFieldShowsMyTagsAgain() throws Exception {
        List<SolviraTag> tags = new ArrayList<>();
        tags.add(new SolviraTag(11L, 0L, 0L, "", "Travel", "TRAVEL", 0, 0, 0L, 0L, 0L, 0));
        Dialog dialog = tagDialogWith(tags);
        EditText input = dialog.findViewById(R.id.et_input_tag);
        // Typing turns the dialog to search, and the clear button must bring back the user's tag
        // list.
        input.setText("Tr");
        shadowOf(Looper.getMainLooper()).idle();
        dialog.findViewById(R.id.iv_clear_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // isShown is true only when the view and every ancestor are visible.
        assertTrue(dialog.findViewById(R.id.rv_label).isShown());
    }

    /** "Ap" finds Apple and Apricot; "Zz", which finds no tag, takes them off the results and says that no tag matches. */
    @Test
    public void aSearchWithNoTagsClearsTheEarlierResultsAndSaysSo() throws Exception {
        List<SolviraTag> tags = new ArrayList<>();
        tags.add(new SolviraTag(11L, 0L, 0L, "", "Apple", "APPLE", 0, 0, 0L, 0L, 0L, 0));
        tags.add(new SolviraTag(12L, 0L, 0L, "", "Apricot", "APRICOT", 0, 0, 0L, 0L, 0L, 0));
        Dialog dialog = tagDialogWith(tags);
        RecyclerView results = dialog.findViewById(R.id.rv_search_result_tags);
        EditText input = dialog.findViewById(R.id.et_input_tag);
        input.setText("Ap");
        // Ap matches both Apple and Apricot.
        waitFor(() -> results.getAdapter().getItemCount() == 2);
        assertEquals(2, results.getAdapter().getItemCount());

        input.setText("Zz");
        SolviraTagSearchViewModel search = ((TagEditDialog) dialog).getSearchViewModel();
        waitFor(() -> search.getResultLiveData().getValue().getDatas().isEmpty()); // the page of "Zz", handed to the dialog
        // Once the empty page is in the view model's result, the adapter must have dropped the two
        // earlier rows.
        assertEquals(0, results.getAdapter().getItemCount());
        assertTrue(dialog.findViewById(R.id.tv_empty_search_result).isShown());
    }

    @Test
    public void doneOnAnEmptyFieldAddsNoTag() throws Exception {
        // No tags in the tree, and the field is left empty.
        Dialog dialog = tagDialogWith(new ArrayList<>());
        ((EditText) dialog.findViewById(R.id.et_input_tag)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // No chip was added to the added row.
        assertEquals(0, ((ViewGroup) dialog.findViewById(R.id.flow_added_tags)).getChildCount());
    }

    /** The item's suggested tag "Travel", tapped, is handed over with the added tags when the user saves. */
    @Test
    public void aTappedSuggestedTagIsSavedWithTheAddedTags() throws Exception {
        ((Evernote) Evernote.getAppContext()).initializeLibraries();
        ServiceLocator.accountManager().setActiveAccount(UserAccountInfo.newAccount(7));
        EvernoteFragmentActivity screen = Robolectric.buildActivity(EvernoteFragmentActivity.class).setup().get();
        List<String> saved = new ArrayList<>();
        // The controller's dialog is shown on a plain fragment activity with no item; the callback
        // collects the full names of the tags handed over on save and returns Unit, as the Kotlin
        // function type requires.
        SolviraEditTagController.InnerDialog dialog = SolviraEditTagController.INSTANCE.show(screen, new SolviraOperateNetRepository(), null, null,
                tags -> { for (SolviraTagRecord tag : tags) saved.add(tag.getFullName()); return Unit.INSTANCE; });
        shadowOf(Looper.getMainLooper()).idle();
        // showSmartTags is private, so it is reached by reflection to fill the suggestion row
        // directly with one name.
        Method suggested = SolviraEditTagController.InnerDialog.class.getDeclaredMethod("showSmartTags", ArrayList.class);
        suggested.setAccessible(true); // the tags that the service suggests for the item
        suggested.invoke(dialog, new ArrayList<>(Collections.singletonList("Travel")));

        ((ViewGroup) dialog.findViewById(R.id.flow_smart_tags)).getChildAt(0).performClick();
        dialog.findViewById(R.id.tv_save).performClick();
        // Only Travel is handed over, as no other tag was added.
        assertEquals("[Travel]", saved.toString());
    }

    /** Opened and cancelled twice on the same screen, the dialog leaves nothing following the screen's tag lists. */
    @Test
    public void aCancelledTagDialogNoLongerFollowsTheTagLists() throws Exception {
        ((Evernote) Evernote.getAppContext()).initializeLibraries();
        ServiceLocator.accountManager().setActiveAccount(UserAccountInfo.newAccount(7));
        EvernoteFragmentActivity screen = Robolectric.buildActivity(EvernoteFragmentActivity.class).setup().get();
        // Two rounds on the same screen: the screen's tag view model outlives each dialog, so an
        // observer left by either would still be attached.
        for (int i = 0; i < 2; i++) {
            Dialog dialog = SolviraEditTagController.INSTANCE.show(screen, new SolviraOperateNetRepository(), null, null, tags -> Unit.INSTANCE);
            shadowOf(Looper.getMainLooper()).idle();
            dialog.findViewById(R.id.tv_cancel).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(dialog.isShowing());
        }
        // ViewModelProvider returns the screen's existing SolviraTagViewModel, and its tag tree
        // must have no observers after both cancels.
        assertFalse(new ViewModelProvider(screen).get(SolviraTagViewModel.class).getTagTreeLiveData().hasObservers());
    }

    /** Opened and cancelled twice on an item's screen, the item's tag dialog leaves nothing following the tag lists. */
    @Test
    public void aCancelledItemTagDialogNoLongerFollowsTheTagLists() throws Exception {
        Dialog first = tagDialogWith(new ArrayList<>());
        // The dialog's activity is the item screen that tagDialogWith opened.
        PictureNoteDetailActivity screen = (PictureNoteDetailActivity) ((TagEditDialog) first).getActivity();
        first.findViewById(R.id.tv_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View tagButton = screen.findViewById(R.id.iv_tag);
        // Waits for a TagEditDialog other than the first, since the first stays the latest dialog
        // until the new click takes effect.
        waitFor(() -> { tagButton.performClick(); return ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog() instanceof TagEditDialog; });
        Dialog second = ShadowDialog.getLatestDialog();
        second.findViewById(R.id.tv_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new ViewModelProvider(screen).get(SolviraTagViewModel.class).getTagTreeLiveData().hasObservers());
    }

    /** Opened and cancelled twice on one screen, the pictures' tag dialog leaves nothing following the tag lists. */
    @Test
    public void aCancelledPicturesTagDialogNoLongerFollowsTheTagLists() throws Exception {
        ((Evernote) Evernote.getAppContext()).initializeLibraries();
        ServiceLocator.accountManager().setActiveAccount(UserAccountInfo.newAccount(7));
        EvernoteFragmentActivity screen = Robolectric.buildActivity(EvernoteFragmentActivity.class).setup().get();
        for (int i = 0; i < 2; i++) {
            Dialog dialog = EditTagDialogLauncher.INSTANCE.show(screen, new SolviraOperateNetRepository(), null, null,
                    new ArrayList<>(java.util.Collections.singletonList("tea.png")), tags -> Unit.INSTANCE, () -> Unit.INSTANCE, () -> Unit.INSTANCE);
            shadowOf(Looper.getMainLooper()).idle();
            dialog.findViewById(R.id.tv_cancel).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(dialog.isShowing());
        }
        assertFalse(new ViewModelProvider(screen).get(SolviraTagViewModel.class).getTagTreeLiveData().hasObservers());
    }

    private static void tap(View view, float y) {
        // A down and an up at x 5 and height y form a tap; the idle after them runs what the side
        // bar posted.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5f, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5f, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
