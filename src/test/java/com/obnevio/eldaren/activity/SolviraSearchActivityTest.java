package com.obnevio.eldaren.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.evernote.Evernote;
import com.obnevio.eldaren.R;
import com.obnevio.eldaren.bean.SearchRecordBean;
import com.obnevio.eldaren.fragment.SolviraSearchRecordFragment;
import com.obnevio.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class SolviraSearchActivityTest {

    /** The search records are read and written on IO threads that post back to the main looper. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void submit(SolviraSearchActivity screen, String keyword) {
        EditText box = screen.findViewById(R.id.et_search);
        box.setText(keyword);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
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
        await(() -> String.valueOf(PreferenceUtils.getString(Evernote.getAppContext(), "history_record")).contains("ramen"));

        SolviraSearchActivity again = Robolectric.buildActivity(SolviraSearchActivity.class).setup().get();
        SolviraSearchRecordFragment records = (SolviraSearchRecordFragment) again.getSupportFragmentManager()
                .findFragmentById(R.id.fl_container);
        RecyclerView list = records.requireView().findViewById(R.id.rv_history);
        await(() -> list.getAdapter().getItemCount() == 2);

        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, records.requireView().findViewById(R.id.tv_history_title).getVisibility());
        assertEquals(View.GONE, records.requireView().findViewById(R.id.ll_no_data).getVisibility());
        assertEquals(List.of("ramen", "kyoto"), history(again));
    }

    @Test
    public void theHistoryKeepsTheFiveNewestKeywordsAndMovesARepeatedOneToTheTop() throws Exception {
        SolviraSearchActivity screen = Robolectric.buildActivity(SolviraSearchActivity.class).setup().get();
        for (String keyword : new String[]{"a1", "a2", "a3", "a4", "a5", "a6"}) {
            submit(screen, keyword);
            Thread.sleep(2); // records are ordered by the time of their search
        }
        submit(screen, "a3");
        assertEquals(List.of("a3", "a6", "a5", "a4", "a2"), history(screen));
    }
}
