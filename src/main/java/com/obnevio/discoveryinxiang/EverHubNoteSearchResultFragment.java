/*
 * Shows paged keyword search results for blog notes, fetched five at a time from the account's
 * discovery service and appended to a RecyclerView. The keyword lives in an activity-scoped
 * EverHubSearchResultViewModel. When a query is set elsewhere in the activity, resetAndReload
 * restarts the search, or needsRefresh defers it to onResume if the fragment is not resumed.
 * Reaching the last row while scrolling requests the next page using the lastId and lastScore
 * cursor from the previous page, and the loading flag keeps one request running at a time. RxBus
 * note-count events, registered in onCreate, update the counters of the shown results.
 */
package com.obnevio.discoveryinxiang;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.download.ResponseCallback;
import bus.RxBus;
import com.evernote.util.ServiceLocator;
import com.evernote.client.tracker.Tracker;
import com.google.gson.Gson;
import com.obnevio.base.BaseFragment;
import com.obnevio.discoveryinxiang.model.EverhubNoteCountEvent;
import com.obnevio.discoveryinxiang.model.EverhubSearchResultModel;
import com.obnevio.discoveryinxiang.model.NoteFeedsItem;
import com.obnevio.discoveryinxiang.model.SearchResultNoteInfo;
import com.obnevio.discoveryinxiang.ui.adapter.EverhubSearchResultAdapter;
import com.obnevio.discoveryinxiang.viewmodel.EverHubSearchResultViewModel;
import com.obnevio.eldaren.R;
import com.obnevio.rxbus.RxBusSubscribe;
import network.HttpClient;
import request.HttpRequest;

import java.util.HashMap;

public class EverHubNoteSearchResultFragment extends BaseFragment {

    private TextView emptyResultView;
    private ProgressBar progressBar;

    private EverhubSearchResultAdapter resultAdapter;

    /**
     * Paging cursor sent with each request; 0 and "0" mean the first page.
     */
    private int lastId = 0;
    private String lastScore = "0";
    /**
     * True from when a request is sent until its callback runs; further scroll triggers are
     * ignored meanwhile.
     */
    private boolean loading = false;

    private View rootView;
    private RecyclerView recyclerView;
    private EverHubSearchResultViewModel viewModel;
    private RecyclerView.OnScrollListener scrollListener;
    private LinearLayoutManager layoutManager;
    /**
     * Set when the keyword changed while the fragment was not resumed, so that onResume reloads.
     */
    private boolean needsRefresh = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDestroy, so count events can arrive while no view
        // exists.
        RxBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(getHostActivity()).inflate(R.layout.fragment_preview_search_result, container, false);

        progressBar = rootView.findViewById(R.id.circle_progress);
        progressBar.setVisibility(View.GONE);

        recyclerView = rootView.findViewById(R.id.recyclerview);
        recyclerView.setVisibility(View.GONE);

        emptyResultView = rootView.findViewById(R.id.tv_empty_result);
        emptyResultView.setVisibility(View.GONE);

        layoutManager = new LinearLayoutManager(getHostActivity());
        recyclerView.setLayoutManager(layoutManager);

        resultAdapter = new EverhubSearchResultAdapter() {
            @Override
            public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
                super.onViewAttachedToWindow(holder);
                // Posted so the adapter position is read after the current layout pass. The logged
                // item is the one just above the attached holder: a holder at position 3 reports
                // results index 2 when that position has view type 0, and a holder at position 0
                // logs nothing.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (holder.getAdapterPosition() - 1 >= 0) {
                            if (resultAdapter.getItemViewType(holder.getAdapterPosition() - 1) == 0) {
                                NoteFeedsItem info = (SearchResultNoteInfo) resultAdapter.getResults().get(holder.getAdapterPosition() - 1);
                                if (info != null) {
                                    HashMap<String, String> args = new HashMap<>();
                                    if (info.isWechatClipperType()) {
                                        args.put("articletype", "clipper");
                                        args.put("articlefrom", "weixin");
                                    }

                                    args.put("note_id", info.noteGuid);
                                    args.put("user_id", "" + ServiceLocator.accountManager().getAccount().getInfo().getUserId());
                                    Tracker.trackEvent("discover", "search_page", "show_note", null, args);
                                }
                            }
                        }
                    }
                });
            }
        };
        recyclerView.setAdapter(resultAdapter);

        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Runs on every scroll state change. When the last fully visible row is the final
                // adapter row, for example row 5 of 6, the next page is requested.
                int lastCompletelyVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
                if (lastCompletelyVisibleItem == resultAdapter.getItemCount() - 1) {
                    // 滚动到底部
                    loadSearchPage();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        };

        recyclerView.addOnScrollListener(scrollListener);

        // Forces a load on the first onResume after each view creation.
        needsRefresh = true;
        if (viewModel == null) {
            //获取当前Activity全局的ViewModel
            ViewModelProvider.Factory factory = requireActivity().getDefaultViewModelProviderFactory();
            ViewModelStore store = requireActivity().getViewModelStore();
            viewModel = new ViewModelProvider(store, factory).get(EverHubSearchResultViewModel.class);
        }

        // 搜索词变化时刷新结果，页面不在前台时延迟到 onResume 刷新
        viewModel.getQueryText().observe(getViewLifecycleOwner(), s -> {
            if (isResumed()) {
                resetAndReload();
            } else {
                needsRefresh = true;
            }
        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needsRefresh) {
            resetAndReload();
        }
    }

    private void loadSearchPage() {
        if (loading) {
            return;
        }

        loading = true;

        // Removing and then adding leaves exactly one registration, and it restores the listener
        // after a last page has detached it.
        recyclerView.removeOnScrollListener(scrollListener);
        recyclerView.addOnScrollListener(scrollListener);

        // Every request carries the keyword, the cursor, a page size of 5 and highlight settings
        // for the title and content fragments. The tag lets resetAndReload cancel the request.
        String hostAndPath = ServiceLocator.accountManager().getAccount().getInfo().getServiceUrl() + "/third/discovery/client/restful/public/search/blog-notes";
        HttpRequest request = HttpClient.getInstance().get();
        request.url(hostAndPath);
        request.addHeader("with-clipper", "true");
        request.addParam("keyword", viewModel.getQueryText().getValue());
        request.addParam("lastId", String.valueOf(lastId));
        request.addParam("lastScore", lastScore);
        request.addParam("pageSize", "5");
        request.addParam("searchTime", String.valueOf(System.currentTimeMillis()));
        request.addParam("highlightTitleConfig.numOfFragments", "1");
        request.addParam("highlightTitleConfig.fragmentSize", "60");
        request.addParam("highlightTitleConfig.preTags", "<font color='%230FB588'>");
        request.addParam("highlightTitleConfig.postTags", "</font>");

        request.addParam("highlightContentConfig.numOfFragments", "3");
        request.addParam("highlightContentConfig.fragmentSize", "20");
        request.addParam("highlightContentConfig.preTags", "<font color='%230FB588'>");
        request.addParam("highlightContentConfig.postTags", "</font>");
        request.tag("EverHubNoteSearchResultFragment");
        request.execute(new ResponseCallback() {
            @Override
            public void onFailure(int code, String msg) {
                // A failed page hides the list and shows the empty text, even when earlier pages
                // were loaded.
                loading = false;
                recyclerView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                emptyResultView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int code, String body) {
                Gson gson = new Gson();
                // Parsed with a new Gson each time; a null result or an empty hitBlogNote shows
                // the empty text.
                EverhubSearchResultModel searchResultModel = gson.fromJson(body,
                        EverhubSearchResultModel.class);

                loading = false;
                progressBar.setVisibility(View.GONE);

                if (searchResultModel != null && searchResultModel.hitBlogNote != null && searchResultModel.hitBlogNote.size() > 0) {
                    // The current lastId is passed before it is advanced, so the adapter receives
                    // the cursor this page was requested with.
                    resultAdapter.updateResults(searchResultModel.hitBlogNote, searchResultModel.hasMore, lastId);
                    emptyResultView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);

                    // With no more pages the scroll listener is dropped, so reaching the bottom
                    // triggers nothing until loadSearchPage runs again, as it does on a reset.
                    if (!searchResultModel.hasMore) {
                        recyclerView.removeOnScrollListener(scrollListener);
                    }

                    // The cursor for the next request is taken from an entry of this page's hits:
                    // its id, and its score turned into a string.
                    if (searchResultModel.hitBlogNote.size() - 1 >= 0) {
                        lastId = ((SearchResultNoteInfo) androidx.appcompat.view.menu.a_2.fromEnd(searchResultModel.hitBlogNote, -1)).id;
                        lastScore = "" + ((SearchResultNoteInfo) androidx.appcompat.view.menu.a_2.fromEnd(searchResultModel.hitBlogNote, -1)).score;
                    }
                } else {
                    emptyResultView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Clears the shown results, scrolls to the top and resets the cursor before fetching the first
     * page. loading is forced to false and pending requests carrying this fragment's tag are
     * cancelled, so the new keyword's request is sent even while one for the old keyword is still
     * pending.
     */
    private void resetAndReload() {
        needsRefresh = false;

        resultAdapter.getResults().clear();
        resultAdapter.notifyDataSetChanged();

        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        layoutManager.scrollToPositionWithOffset(0, 0);

        lastId = 0;
        lastScore = "0";
        loading = false;

        progressBar.setVisibility(View.VISIBLE);
        emptyResultView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);

        HttpClient.getInstance().cancelTag("EverHubNoteSearchResultFragment");
        loadSearchPage();
    }

    @RxBusSubscribe
    @Keep
    public void refreshSavedCounts(EverhubNoteCountEvent b) {
        if (resultAdapter != null) {
            resultAdapter.updateNoteCounter(b);
        }
    }
}
