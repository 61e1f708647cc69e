/*
 * Exercises the search screen's keyword history and the paging of the search of untagged items.
 * submit puts text in the search box and fires the IME search action, history reads the names in
 * the view model's record list, and await polls a condition while draining the main looper, since
 * records move through IO threads. The tests cover records surviving a reopen through the stored
 * preference, the five-entry cap with a repeated keyword moved to the front, and a second untagged
 * keyword replacing the first keyword's results.
 */
package com.obnevio.eldaren.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.evernote.Evernote;
import com.evernote.android.room.entity.Solvira;
import com.evernote.android.room.types.KollectionType;
import com.evernote.client.StandInSignIn;
import com.obnevio.eldaren.R;
import com.obnevio.eldaren.bean.SearchRecordBean;
import com.obnevio.eldaren.fragment.SolviraSearchRecordFragment;
import com.obnevio.eldaren.repository.network.SolviraOperateNetRepository;
import com.obnevio.eldaren.viewmodel.SolviraSearchViewModel;
import com.obnevio.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.Description;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.junit.runners.model.Statement;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class SolviraSearchActivityTest {

    /** The search records are read and written on IO threads that post back to the main looper. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 100 rounds of 20 ms, about two seconds; on timeout it returns quietly and the
        // caller's assertions report the failure.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void submit(SolviraSearchActivity screen, String keyword) {
        EditText box = screen.findViewById(R.id.et_search);
        box.setText(keyword);
        // onEditorAction with IME_ACTION_SEARCH runs the box's editor action listener, as the
        // keyboard's search key does.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Runs whatever the search posted, so the record is in the view model before the next
        // keyword.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> history(SolviraSearchActivity screen) {
        return SolviraSearchActivity.Companion.viewModelOf(screen).getSearchRecords().stream()
                .map(SearchRecordBean::getName).collect(Collectors.toList());
    }

    @Test
    public void submittedKeywordsAreListedNewestFirstWhenTheSearchScreenIsOpenedAgain() throws Exception {
        ActivityController<SolviraSearchActivity> first = Robolectric.buildActivity(SolviraSearchActivity.class).setup();
        submit(first.get(), "kyoto");
        submit(first.get(), "ramen");
        first.pause(); // leaving the screen stores the records
        // String.valueOf turns a missing preference into the text "null" instead of throwing, so
        // the wait simply keeps polling until the stored "history_record" value contains the last
        // keyword.
        await(() -> String.valueOf(PreferenceUtils.getString(Evernote.getAppContext(), "history_record")).contains("ramen"));

        // A separate activity instance must read the records back from storage, since nothing in
        // memory carries over from the first.
        SolviraSearchActivity again = Robolectric.buildActivity(SolviraSearchActivity.class).setup().get();
        SolviraSearchRecordFragment records = (SolviraSearchRecordFragment) again.getSupportFragmentManager()
                .findFragmentById(R.id.fl_container);
        RecyclerView list = records.requireView().findViewById(R.id.rv_history);
        // The record list fills asynchronously, so the adapter count is polled before the views
        // are checked.
        await(() -> list.getAdapter().getItemCount() == 2);

        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, records.requireView().findViewById(R.id.tv_history_title).getVisibility());
        assertEquals(View.GONE, records.requireView().findViewById(R.id.ll_no_data).getVisibility());
        // Newest first: ramen was submitted after kyoto.
        assertEquals(List.of("ramen", "kyoto"), history(again));
    }

    @Test
    public void theHistoryKeepsTheFiveNewestKeywordsAndMovesARepeatedOneToTheTop() throws Exception {
        SolviraSearchActivity screen = Robolectric.buildActivity(SolviraSearchActivity.class).setup().get();
        for (String keyword : new String[]{"a1", "a2", "a3", "a4", "a5", "a6"}) {
            submit(screen, keyword);
            // The 2 ms pause keeps each search's timestamp distinct, so ordering by time has no
            // ties.
            Thread.sleep(2); // records are ordered by the time of their search
        }
        submit(screen, "a3");
        // After a1 to a6 the cap of five keeps a6, a5, a4, a3, a2; repeating a3 moves it to the
        // front, giving a3, a6, a5, a4, a2.
        assertEquals(List.of("a3", "a6", "a5", "a4", "a2"), history(screen));
    }
    /** In the search of untagged items, a second keyword lists its own first result, not the first keyword's next page. */
    @Test
    public void aNewKeywordInTheUntaggedSearchStartsAtItsFirstResult() throws Throwable {
        // The sign-in rule is applied by hand around an anonymous Statement, so only this test
        // runs signed in; Description.EMPTY is passed as no test description is needed.
        new StandInSignIn("searcher@example.org").apply(new Statement() {
            @Override
            public void evaluate() throws Throwable {
                SolviraOperateNetRepository items = new SolviraOperateNetRepository();
                // i runs from 0 to 21, so 22 items: 21 titled Kyoto 0 to Kyoto 20 and one titled
                // Ramen, which makes kyoto match more than one page of 20.
                for (int i = 0; i <= 21; i++) {
                    Solvira.SolviraBuilder note = new Solvira.SolviraBuilder();
                    note.setGuid(Evernote.generateUuid());
                    note.setTitle(i < 21 ? "Kyoto " + i : "Ramen");
                    note.setType(KollectionType.SHORTHAND);
                    // Each save has to report success, or the searches would find fewer items than
                    // counted below.
                    assertTrue(items.saveSolvira(note.build()).isSuccess());
                }
                Intent intent = new Intent(RuntimeEnvironment.getApplication(), SolviraSearchActivity.class)
                        .putExtra("search_is_search_without_tag", true);
                ActivityController<SolviraSearchActivity> controller =
                        Robolectric.buildActivity(SolviraSearchActivity.class, intent).setup();
                SolviraSearchViewModel model = SolviraSearchActivity.Companion.viewModelOf(controller.get());
                submit(controller.get(), "kyoto");
                await(() -> model.getCollectionWithoutTagResult().getValue() != null);
                // The first page of kyoto holds 20 of its 21 matches.
                assertEquals(20, model.getCollectionWithoutTagResult().getValue().getData().getItems().size());

                submit(controller.get(), "ramen");
                // Any count other than 20 ends the wait, so the size and title checks below decide
                // which results arrived.
                await(() -> model.getCollectionWithoutTagResult().getValue().getData().getItems().size() != 20);
                List<Solvira> found = model.getCollectionWithoutTagResult().getValue().getData().getItems();
                assertEquals(1, found.size());
                assertEquals("Ramen", found.get(0).getTitle());
                // The activity is taken down inside the signed-in body, before the rule's effect
                // ends.
                controller.pause().stop().destroy();
            }
        }, Description.EMPTY).evaluate();
    }
}
