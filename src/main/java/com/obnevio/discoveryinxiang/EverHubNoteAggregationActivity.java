/*
 * Lists the notes of one category page by page, with pull-to-refresh and a retry view.
 * loadCategoryPage fetches up to 10 notes after the lastNoteGuid cursor and either replaces or
 * appends the adapter's data. The loading flag blocks overlapping requests, and requestGeneration
 * lets a refresh discard replies to earlier requests. A scroll listener asks for the next page
 * near the end of the list and is detached once the server reports no more notes. Note count
 * events from the bus are passed on to the adapter.
 */
package com.obnevio.discoveryinxiang;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evernote.client.tracker.Tracker;
import com.evernote.ui.pinlock.LockableActivity;
import com.evernote.util.ServiceLocator;
import com.evernote.util.StringUtils;
import com.google.gson.Gson;
import com.obnevio.discoveryinxiang.model.EverhubNoteCountEvent;
import com.obnevio.discoveryinxiang.model.NoteAggregationModel;
import com.obnevio.discoveryinxiang.model.NoteFeedsItem;
import com.obnevio.discoveryinxiang.ui.adapter.EverHubNoteAggregationAdapter;
import com.obnevio.eldaren.R;
import com.obnevio.rxbus.RxBusSubscribe;

import app.download.ResponseCallback;
import network.HttpClient;
import request.HttpRequest;

public class EverHubNoteAggregationActivity extends LockableActivity {

    private SwipeRefreshLayout swipeRefresh;

    private RecyclerView recyclerView;

    private TextView titleView;

    private Group errorLayout;

    private RecyclerView.OnScrollListener scrollListener;

    LinearLayoutManager layoutManager;

    EverHubNoteAggregationAdapter adapter;

    /**
     * Read from the "title_id" extra; 0 when the extra is absent.
     */
    private int categoryId;

    /**
     * Paging cursor: while it is empty the next reply replaces the list, otherwise the reply is
     * appended; each non-empty page updates it.
     */
    String lastNoteGuid = "";

    /**
     * True while a request is in flight; loadCategoryPage returns early while it is set.
     */
    private boolean loading = false;

    /**
     * Incremented by each refresh; a callback whose captured value differs is ignored.
     */
    private int requestGeneration = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_aggregation);
        categoryId = getIntent() != null ? getIntent().getIntExtra("title_id", 0) : 0;
        titleView = findViewById(R.id.title);
        errorLayout = findViewById(R.id.net_error_layout);
        String categoryName = getIntent() != null && !StringUtils.isEmptyText(getIntent().getStringExtra("title_name")) ? getIntent().getStringExtra
                ("title_name") : "";
        titleView.setText(categoryName);
        swipeRefresh = findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setColorSchemeResources(R.color.pull_to_refresh);
        recyclerView = findViewById(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new EverHubNoteAggregationAdapter(layoutManager);
        recyclerView.setAdapter(adapter);
        findViewById(R.id.net_error_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries with the current cursor, so a failed first page is requested again from
                // the start.
                loadCategoryPage();
            }
        });
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resets the cursor, makes any in-flight reply stale and clears loading so this
                // request is not blocked by the old one.
                lastNoteGuid = "";
                requestGeneration++;
                loading = false;
                loadCategoryPage();
            }
        });
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Loads when the last visible row is within two of the end while scrolling down:
                // with 12 items, row 10 visible gives 12 >= 12.
                if (layoutManager.findLastVisibleItemPosition() + 2 >= recyclerView.getAdapter().getItemCount() && dy > 0) {
                    loadCategoryPage();
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        loadCategoryPage();
        // Registers this activity for bus events, which refreshSavedCounts receives; onDestroy
        // unregisters it.
        bus.RxBus.getDefault().register(this);
        Tracker.trackEvent("discover", "shitang", "show_notecategory", null);
    }

    final void loadCategoryPage() {
        if (loading) {
            return;
        }
        loading = true;
        final int generation = requestGeneration;
        // Removing first keeps a single listener attached; re-adding restores it after a page
        // without more notes had detached it.
        recyclerView.removeOnScrollListener(scrollListener);
        recyclerView.addOnScrollListener(scrollListener);
        swipeRefresh.setRefreshing(true);
        String url = ServiceLocator.accountManager().getAccount().getInfo().getServiceUrl()
                + "/third/discovery/client/restful/public/category/page";
        // A failure reading the token is ignored, and the request goes out with an empty auth
        // value.
        String auth = "";
        try {
            auth = ServiceLocator.accountManager().getAccount().getInfo().getAuthToken();
        } catch (Exception e) {
        }
        HttpRequest request = HttpClient.getInstance().newRequest();
        request.url(url);
        request.addHeader("auth", auth);
        request.addHeader("with-clipper", "true");
        request.addHeader("Cookie", "auth=" + auth);
        request.addParam("lastBlogNoteGuid", lastNoteGuid);
        request.addParam("cateGoryId", String.valueOf(categoryId));
        request.addParam("notePageSize", String.valueOf(10));
        request.setTag(EverHubNoteAggregationActivity.class);
        request.execute(new ResponseCallback() {
                    @Override
                    public void onFailure(int status, String reason) {
                        // A reply to a request made before a refresh changes nothing, not even
                        // loading, which the refresh already reset.
                        if (generation != requestGeneration) {
                            return;
                        }
                        loading = false;
                        swipeRefresh.setRefreshing(false);
                        // The error view replaces the list only for a failed first page; a failed
                        // later page keeps the notes already shown.
                        if (TextUtils.isEmpty(lastNoteGuid)) {
                            recyclerView.setVisibility(View.GONE);
                            errorLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onSuccess(int status, String response) {
                        if (generation != requestGeneration) {
                            return;
                        }
                        Gson gson = new Gson();
                        NoteAggregationModel noteAggregationModel = gson.fromJson(response, NoteAggregationModel.class);
                        // A null or empty reply leaves the list, cursor and title unchanged; only
                        // the spinner and loading flag are reset below, so the next scroll can
                        // retry.
                        if (noteAggregationModel != null && noteAggregationModel.categoryNoteSnapshotReply != null
                                && !noteAggregationModel.categoryNoteSnapshotReply.isEmpty()) {
                            recyclerView.setVisibility(View.VISIBLE);
                            errorLayout.setVisibility(View.GONE);
                            // The server's category name replaces the title from the intent when
                            // it is non-empty and differs.
                            if (!StringUtils.isEmptyText(noteAggregationModel.categoryName) && !noteAggregationModel.categoryName
                                    .equals
                                            (titleView.getText().toString().trim())) {
                                titleView.setText(noteAggregationModel.categoryName);
                            }
                            // Last page: detaching the listener stops further loads until a
                            // refresh or retry re-adds it.
                            if (!noteAggregationModel.hasMoreNote) {
                                recyclerView.removeOnScrollListener(scrollListener);
                            }
                            adapter.setFooterEnd(noteAggregationModel.hasMoreNote);
                            if (StringUtils.isEmptyText(lastNoteGuid)) {
                                adapter.setModel(noteAggregationModel);
                            } else {
                                adapter.appendNotes(noteAggregationModel);
                            }
                            // The item returned by fromEnd is cast to NoteFeedsItem, and its
                            // noteGuid becomes the cursor for the next request.
                            if (noteAggregationModel.categoryNoteSnapshotReply.size() - 1 >= 0) {
                                NoteFeedsItem item = (NoteFeedsItem) androidx.appcompat.view.menu.a_2.fromEnd(noteAggregationModel.categoryNoteSnapshotReply, -1);
                                if (item != null) {
                                    lastNoteGuid = item.noteGuid;
                                }
                            }
                        }
                        swipeRefresh.setRefreshing(false);
                        loading = false;
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bus.RxBus.getDefault().unregister(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebinds every row after a configuration change.
        adapter.notifyDataSetChanged();
    }

    @RxBusSubscribe
    @Keep
    public void refreshSavedCounts(EverhubNoteCountEvent event) {
        if (adapter != null) {
            adapter.updateNoteCounter(event);
        }
    }
}
