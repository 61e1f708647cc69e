/*
 * Builds the search page's idle state: a list of past keywords and a wrapping grid of popular
 * tags. History is read from SearchHistoryStore into searchHistory when the view is created.
 * Tapping an entry hands its keyword to the host search activity, deleting an entry removes it
 * from both the list and the store, and the clear icon empties the list and the saved preference.
 * refreshEmptyState runs after each of these changes to choose which of the header, the list and
 * the empty text are shown.
 */
package com.obnevio.discoveryinxiang;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.PreferenceHelper;
import com.evernote.client.tracker.Tracker;
import com.obnevio.base.BaseFragment;
import com.obnevio.discoveryinxiang.model.PopTagList;
import com.obnevio.discoveryinxiang.model.TagInfo;
import com.obnevio.discoveryinxiang.ui.FlowLayout;
import com.obnevio.discoveryinxiang.ui.TagView;
import com.obnevio.discoveryinxiang.ui.adapter.EverhubSearchHistoryAdapter;
import com.obnevio.discoveryinxiang.util.SearchHistoryStore;
import com.obnevio.eldaren.R;
import text2.AppUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EverHubNoteSearchHistoryFragment extends BaseFragment {

    /**
     * Shown only when there is neither any history nor any popular tag.
     */
    private TextView emptyHistoryView;

    private View rootView;
    private RecyclerView historyRecyclerView;
    private EverhubSearchHistoryAdapter historyAdapter;
    private FlowLayout popularTagsLayout;
    private TextView popTagsTitle;
    private View headerLayout;

    /**
     * Replaced by the stored history in onCreateView; the delete callback and the clear icon then
     * edit this list in place.
     */
    public List<String> searchHistory = new ArrayList<>();


    /**
     * Callbacks the history adapter fires with a row position and that row's keyword.
     */
    public interface HistoryActionListener {

        void onItemClick(int position, String keyword);

        void onItemDelete(int position, String keyword);
    }

    /**
     * The header and the list are shown together whenever at least one keyword exists. With no
     * history, the empty text appears only if the tag grid has no children, so this depends on the
     * tags having been added first. For example, zero keywords and three tags hides all three
     * views.
     */
    private void refreshEmptyState() {
        if (searchHistory != null && searchHistory.size() > 0) {
            emptyHistoryView.setVisibility(View.GONE);
            headerLayout.setVisibility(View.VISIBLE);
            historyRecyclerView.setVisibility(View.VISIBLE);
        } else {
            if (popularTagsLayout.getChildCount() == 0) {
                emptyHistoryView.setVisibility(View.VISIBLE);
            } else {
                emptyHistoryView.setVisibility(View.GONE);
            }
            headerLayout.setVisibility(View.GONE);
            historyRecyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(getHostActivity()).inflate(R.layout.fragment_preview_search_history, container, false);

        emptyHistoryView = rootView.findViewById(R.id.tv_empty_history);
        emptyHistoryView.setVisibility(View.GONE);

        headerLayout = rootView.findViewById(R.id.ll_header_layout);
        headerLayout.setVisibility(View.GONE);

        ImageView clearHistoryIcon = rootView.findViewById(R.id.iv_clear_history);
        clearHistoryIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is cleared before the adapter is notified, so the redraw sees zero
                // rows; the persisted copy is then removed under its preference key.
                searchHistory.clear();
                historyAdapter.notifyDataSetChanged();
                refreshEmptyState();

                PreferenceHelper.getPackagePreferences(getHostActivity()).edit().remove("everhub_search_history").apply();
                Tracker.trackEvent("discover", "search_page", "delete_history", null);
            }
        });

        historyRecyclerView = rootView.findViewById(R.id.recyclerview);
        historyRecyclerView.setVisibility(View.GONE);
        popularTagsLayout = rootView.findViewById(R.id.popular_tags);

        popTagsTitle = rootView.findViewById(R.id.pop_tags_title);

        // One LayoutParams object is shared by every tag view: 5 dp above and below and 10 dp to
        // the right, converted to pixels for this screen.
        LinearLayout.LayoutParams flowlayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        flowlayoutParams.topMargin = flowlayoutParams.bottomMargin = AppUtils2.dpToPx(getContext(), 5.0F);
        flowlayoutParams.rightMargin = AppUtils2.dpToPx(getContext(), 10.0F);

        // Tags are drawn only when the repository returns a non-empty hotTagDetail list; otherwise
        // the section title is hidden and the grid stays empty.
        PopTagList popTagList = HotTagRepository.InstanceHolder.instance.getHotTags(null);
        if (popTagList != null && popTagList.hotTagDetail != null && popTagList.hotTagDetail.size() > 0) {

            for (int i = 0; i < popTagList.hotTagDetail.size(); i++) {
                TagView tagView = new TagView(getContext());
                TagInfo tagInfo = popTagList.hotTagDetail.get(i);
                tagView.bindTag(tagInfo);
                tagView.setLayoutParams(flowlayoutParams);
                popularTagsLayout.addView(tagView);

                // Each listener captures its own tagInfo, so a tap opens the topic list for that
                // tag and logs the tag's name under tag_name.
                tagView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EverhubTopicListActivity.startTagActivity(v.getContext(), tagInfo.name);
                        HashMap<String, String> args = new HashMap<>();
                        args.put("tag_name", tagInfo.name);
                        Tracker.trackEvent("discover", "shitang_tag", "click_search_tag_hot", null, args);
                    }
                });
            }

            popTagsTitle.setVisibility(View.VISIBLE);
        } else {
            popTagsTitle.setVisibility(View.GONE);
        }

        historyRecyclerView.setItemAnimator(new DefaultItemAnimator());
        historyRecyclerView.setLayoutManager(new LinearLayoutManager(getHostActivity()));

        historyAdapter = new EverhubSearchHistoryAdapter(this);
        historyAdapter.setListener(new HistoryActionListener() {
            @Override
            public void onItemClick(int position, String text) {
                // The instanceof test also rules out a null host, so a tap does nothing in any
                // other host.
                if (getHostActivity() != null && getHostActivity() instanceof EverHubNoteSearchActivity) {
                    ((EverHubNoteSearchActivity) getHostActivity()).searchKeyword(text);
                }
            }

            @Override
            public void onItemDelete(int position, String text) {
                // The removal is announced first, then the rows after it are rebound so their
                // positions stay current. The count uses the size before the list shrinks:
                // deleting position 1 of four entries rebinds 3 rows starting at position 1.
                historyAdapter.notifyItemRemoved(position);
                if (position != searchHistory.size()) {
                    historyAdapter.notifyItemRangeChanged(position, searchHistory.size() - position);
                }

                if (searchHistory != null) {
                    searchHistory.remove(position);
                }

                refreshEmptyState();
                // The deletion is persisted by keyword, not by position.
                SearchHistoryStore.deleteHistory(getHostActivity(), text);
            }
        });

        historyRecyclerView.setAdapter(historyAdapter);
        // Loaded after the tag grid is built, so the following refreshEmptyState sees the real tag
        // count.
        searchHistory = SearchHistoryStore.loadHistory(getHostActivity());
        refreshEmptyState();

        if (searchHistory.size() > 0) {
            if (historyAdapter != null) {
                historyAdapter.notifyDataSetChanged();
            }
        }

        return rootView;
    }
}
