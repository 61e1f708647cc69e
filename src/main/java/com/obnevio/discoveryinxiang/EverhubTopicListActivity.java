/*
 * Shows a paged list of discovery notes in one of five page kinds, chosen by the "page_type"
 * intent extra: topic (0), tag (1), 2, recommended (3) and channel (4). onCreate reads the key
 * extra for that kind, wires up the views and calls loadList. Later pages are loaded when the user
 * scrolls to the end, taps the retry button, or pulls to refresh (channel pages only). loadList
 * builds a request for the page kind; its callback parses the JSON, appends notes to
 * TopicListAdapter and saves the cursor fields for the next page. The loading flag and
 * requestGeneration keep requests from overlapping and make replies that arrive after a refresh do
 * nothing, while shareInfo from the latest reply feeds onShareClicked.
 */
package com.obnevio.discoveryinxiang;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evernote.client.tracker.Tracker;
import com.evernote.share.ShareDialogFragment;
import com.evernote.share.model.ShareInfo;
import com.evernote.ui.EvernoteActivity;
import com.evernote.ui.ToolbarClickListener;
import com.evernote.util.StringUtils;
import com.google.gson.Gson;
import com.obnevio.discoveryinxiang.model.EverHubRecArticleListInfor;
import com.obnevio.discoveryinxiang.model.EverhubNoteCountEvent;
import com.obnevio.discoveryinxiang.model.EverhubTagListInfo;
import com.obnevio.discoveryinxiang.model.EverhubTopicListInfo;
import com.obnevio.discoveryinxiang.model.NoteFeedsItem;
import com.obnevio.discoveryinxiang.model.TopicHeaderInfo;
import com.obnevio.discoveryinxiang.ui.adapter.TopicListAdapter;
import com.obnevio.discoveryinxiang.util.ImageUtils;
import com.obnevio.discoveryinxiang.util.ShareTracker;
import com.obnevio.eldaren.R;
import com.obnevio.rxbus.RxBusSubscribe;
import bus.RxBus;
import app.download.ResponseCallback;
import network.HttpClient;
import request.HttpRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements ShareDialogFragment.BitmapSupplier, so the share dialog can get a preview image from
 * getBitmap2.
 */
public class EverhubTopicListActivity extends EvernoteActivity implements ShareDialogFragment.BitmapSupplier {

  /**
   * Page kind 0 is the topic page. It is also the getIntExtra fallback, but onCreate closes the
   * activity anyway when the page_type extra is missing.
   */
  public static final int DEFAULT_PAGE_TYPE = 0;

  /**
   * Builds an intent for a topic page. onCreate reads topic_uuid only when page_type is 0.
   */
  public static Intent getTopicIntent(Context context, String topicKey) {
    Intent intent = new Intent(context, EverhubTopicListActivity.class);
    intent.putExtra("topic_uuid", topicKey);
    intent.putExtra("page_type", DEFAULT_PAGE_TYPE);
    return intent;
  }

  private SwipeRefreshLayout refreshLayout;
  private RecyclerView recyclerView;
  private ImageView placeHolderView;
  private Group netErrorGroup;
  private TopicListAdapter adapter;
  private View emptyStateLayout;
  private String topicKey;

  private TextView titleView;
  private ImageView shareButton;
  /**
   * Set when a request starts and cleared by its callback; while it is set, loadList returns at
   * once.
   */
  private boolean loading = false;
  /**
   * Each request captures this value. A refresh increments it, so replies to requests sent before
   * the refresh see a mismatch and are dropped.
   */
  private int requestGeneration = 0;
  /**
   * Starts true so the first scroll to the end can ask for more; each reply then replaces it.
   */
  private boolean hasMore = true;


  /**
   * Cursor for the next page: the last subjectBlogNoteId on topic pages, the last blogNoteId on
   * tag pages, and the last noteGuid on page kind 2.
   */
  private String lastNoteCursor;
  /**
   * Sent only on tag pages, next to lastScore; both stay 0 until the first reply sets them.
   */
  private long lastPublishTime;
  private double lastScore;
  private int pageType;
  /**
   * Server page-break tokens for page kinds 3 and 4. While a token is empty, the request leaves it
   * out and gets the first page.
   */
  private String recPageBreak;
  private String categoryPageBreak;

  private ShareInfo shareInfo;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.everhub_topic_list);
    titleView = findViewById(R.id.title);
    shareButton = findViewById(R.id.share);

    // pageType must be read before the refresh layout is set up, because only channel pages (4)
    // get pull-to-refresh.
    pageType = getIntent().getIntExtra("page_type", DEFAULT_PAGE_TYPE);
    refreshLayout = findViewById(R.id.refresh_layout);
    refreshLayout.setColorSchemeResources(R.color.pull_to_refresh);

    // 只有频道页支持下拉刷新
    if(pageType == 4)
    {
        refreshLayout.setEnabled(true);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts from the first page. It clears the notes and the channel
                // cursor, bumps the generation so any reply still in flight is ignored, and resets
                // loading so this loadList call is not blocked by that older request.
                adapter.clearNotes();
                categoryPageBreak = "";
                requestGeneration++;
                loading = false;
                loadList();

            }
        });
    }
    else
    {
        refreshLayout.setEnabled(false);
        refreshLayout.setRefreshing(false);
    }

    shareButton.setOnClickListener(new ToolbarClickListener(this, 1));

    findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    recyclerView = findViewById(R.id.rv);
    final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(layoutManager);
    adapter = new TopicListAdapter();
    recyclerView.setItemViewCacheSize(-1);
    recyclerView.setAdapter(adapter);

    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        LOGGER.infoWithThrowable("NoteFeedsFragment " + layoutManager.findLastCompletelyVisibleItemPosition() + "  "
            + adapter.getItemCount(), null);
        // Loads more only when the last adapter position is fully visible and the latest reply
        // said more exist. For example, with 11 items a load starts when position 10 is fully
        // visible. Repeated scroll events during a load are dropped by loadList's loading check.
        if (hasMore && layoutManager.findLastCompletelyVisibleItemPosition()
            == adapter.getItemCount() - 1) {
          // 最后一项完全可见，加载更多
          loadList();
        }
      }

      @Override
      public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
      }
    });

    netErrorGroup = findViewById(R.id.net_error_layout);
    findViewById(R.id.net_error_btn).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
          // On channel pages the retry also shows the refresh spinner, which onSuccess or
          // onFailure then turns off.
          if(pageType == 4)
          {
              refreshLayout.setRefreshing(true);
          }

        loadList();
      }
    });
    emptyStateLayout = findViewById(R.id.empty_state_layout);
    placeHolderView = findViewById(R.id.place_holder);

    // This check runs after the views are wired but before any request, so an intent without
    // page_type closes the activity without loading.
    if (!getIntent().hasExtra("page_type")) {
      finish();
      return;
    }

    // Each page kind takes its key from a different extra. Kinds 2 and 3 need no key, so topicKey
    // stays null for them.
    if (pageType == 0) {
      // 话题
      if (getIntent().hasExtra("topic_uuid")) {
        topicKey = getIntent().getStringExtra("topic_uuid");
      }
    } else if (pageType == 1) {
      // 标签
      if (getIntent().hasExtra("everhub_tag")) {
        topicKey = getIntent().getStringExtra("everhub_tag");
      }
    } else if (pageType == 4) {
      // 频道
      if (getIntent().hasExtra("category_id")) {
              topicKey = getIntent().getStringExtra("category_id");
      }
    }

      // The adapter is given the page kind before the first loadList call fills it.
      adapter.setListType(pageType);

    // For example, a tag page started without everhub_tag leaves topicKey null, so the activity
    // finishes instead of requesting with an empty key.
    if(pageType != 2 &&  pageType != 3 && TextUtils.isEmpty(topicKey)) {
      finish();
      return;
    }
    loadList();

    // Recommended pages take their title from an extra and fall back to a string resource. Every
    // other kind logs a show_theme event with topicKey.
    if (pageType == 3) {
      String title = getIntent().getStringExtra("everhub_rec_title");

      titleView.setText(StringUtils.isEmptyText(title) ? getResources().getString(R.string.popularcontent) : title);
      Tracker.trackEvent("discover", "recommend", "note_more_show", null);
    } else {
      Map<String, String> params = new HashMap<>();
      params.put("theme_id", topicKey);
      Tracker.trackEvent("discover", "theme", "show_theme", null, params);
    }

      // Channel pages take their title from the intent. Topic pages get theirs from the reply's
      // name, and tag-style pages from topicKey, both in onSuccess.
      if (pageType == 4)
      {
          //加载频道名字
          titleView.setText(getIntent().getStringExtra("category_title"));
          Map<String, String> param = new HashMap<>();
          param.put("userid", String.valueOf(getAccount().getUserId()));
          param.put("channelid", topicKey);
          param.put("opentype", "collect");
          Tracker.trackEvent("discover", "channel", "channel_page_show", null, param);
      }



    // Registers with the bus so refreshSavedCounts receives note-count events; onDestroy
    // unregisters.
    RxBus.getDefault().register(this);

  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    RxBus.getDefault().unregister(this);
  }

  /**
   * Starts a tag page (page_type 1). onCreate reads the tag name back from everhub_tag.
   */
  public static void startTagActivity(Context context, String tagName) {
    Intent intent = new Intent(context, EverhubTopicListActivity.class);
    intent.putExtra("everhub_tag", tagName);
    intent.putExtra("page_type", 1);
    context.startActivity(intent);
  }

  /**
   * 刷新保存数量
   */
  @RxBusSubscribe
  @Keep
  public void refreshSavedCounts(EverhubNoteCountEvent event) {
    // Passes the event's note guid, tag and count to the adapter, which updates the matching row's
    // saved count.
    adapter.updateNoteCounter(event.noteGuid, event.mTag, event.mCount);
  }

    /**
     * 顶部分享
     */
    public static void onShareClicked(EverhubTopicListActivity activity, View view) {

        // Nothing happens until a successful reply has stored shareInfo. The share type defaults
        // to 5, and topic pages override it with 4.
        if (activity.shareInfo != null) {
            activity.shareInfo.setShareType(5);
            if (activity.pageType == 0) {
                activity.shareInfo.setFromTopicList();
                activity.shareInfo.setShareType(4);
                activity.shareInfo.enableDisplayMiniAppOnWxMsg();
            } else if (activity.pageType == 1 || activity.pageType == 2) {
                activity.shareInfo.setFromTagTopicList();
                activity.shareInfo.disableDisplayMiniAppOnWxMsg();
            } else if(activity.pageType == 4){
                activity.shareInfo.setFromChannel();
                activity.shareInfo.disableDisplayMiniAppOnWxMsg();
            } else {
                // Reached for page kind 3 or any other unlisted value; these keep the mini-app
                // display on WeChat messages, like topic pages.
                activity.shareInfo.enableDisplayMiniAppOnWxMsg();
            }

            // Picks the tracking label: recommend_note_more for page kind 3, channel for 4, and
            // tag_theme for all others, topics included.
            if (activity.pageType == 3) {
                // 推荐页更多面板
                ShareTracker.INSTANCE.trackShareButton("recommend_note_more");
                activity.shareInfo.setFromRecBlogMore();
            }else if(activity.pageType == 4){
                //频道分享的内容
                ShareTracker.INSTANCE.trackShareButton("channel");
            } else {
                ShareTracker.INSTANCE.trackShareButton("tag_theme");
            }


            ShareDialogFragment.newInstance(activity,activity.shareInfo,null, new int[]{R.id.share_to_homepage_layout, R.id.dialog_share_stop, R.id.dialog_share_report},0,false,"");
        }
    }


    @Nullable
    @Override
    public Bitmap getBitmap2() {
        // Captures at most three note rows, starting at the first row whose view type is 1. For
        // example, with a header at position 0 and five notes, notes = 3 and startIndex = 1, so
        // positions 1 to 3 are captured. Returns null when there are no notes.
        if(!adapter.isNotesEmpty()){
            // 获取前三个笔记的数据,不考虑话题的情况
            int notes = adapter.getNoteCount() < 3 ? adapter.getNoteCount() : 3;
            int startIndex = 0;
            for (int i = 0; i < adapter.getItemCount(); i++) {
                int type = adapter.getItemViewType(i);
                // 第一条笔记的位置
                if (type == 1) {
                    startIndex = i;
                    break;
                }
            }
            return ImageUtils.ViewCapturer.captureItems(recyclerView, startIndex, startIndex+notes-1, true);
        }

        return null;
    }

  /**
   * Sends one page request for the current page kind, using the cursor fields left by the previous
   * reply, and hands the reply to the callback below.
   */
  private void loadList() {
    if(loading)
    {
        return;
    }
    loading = true;
    // Captured so the callback can tell whether a refresh happened while this request was in
    // flight.
    final int generation = requestGeneration;
    String host =  androidx.appcompat.app.GeneralUtils.serviceUrl();
    String api = null;
    String apiKey = null;
    String apiBreak = null;
    String apiPageSize = null;
    // Chooses the endpoint and the parameter names for the key, cursor and page size. Kinds 2 and
    // 3 set only the endpoint, and kind 4 sets the endpoint and the key name.
    switch (pageType) {
      case 0:
        //话题
        api = "/third/discovery/client/restful/public/subject/homepage";
        apiKey = "subjectUUID";
        apiBreak = "lastSubjectBlogNoteId";
        apiPageSize = "notePageSize";
        break;
      case 1:
        // 标签
        apiKey = "tagName";

          Map<String, String> params = new HashMap<>();
          params.put("tag_name", topicKey);
          Tracker.trackEvent("discover", "shitang_tag", "show_tag_special", null, params);
          api = "/third/discovery/client/restful/public/tag/note";
        apiBreak = "lastId";
        apiPageSize = "pageSize";
        break;
      case 2:
        api = "/third/discovery/client/restful/list/notes/rec";
        break;
      case 3:
          api = "/third/discovery/client/restful/public/hot-blog-note/recommend";
          break;
        case 4:
          // 频道
          apiKey = "categoryId";
          api = "/third/discovery/client/restful/public/category/blog-note";
            break;
      default:
        break;
    }

    // Kinds 0 and 1 continue only when all four names are set, which the switch does for both;
    // every other kind continues unconditionally.
    if((pageType != 0 && pageType != 1) || (!TextUtils.isEmpty(api) && !TextUtils.isEmpty(apiKey)
        && !TextUtils.isEmpty(apiBreak) && !TextUtils.isEmpty(apiPageSize))) {
      // 需要加请求参数
      HttpRequest requestBuilder = HttpClient.getInstance().newRequest();
      requestBuilder.url(host + api);
      // The with-clipper header goes on every kind except the recommended page.
      if (pageType != 3) {
        requestBuilder.addHeader("with-clipper", "true");
      }

      // Page kind 2 asks for 10 notes and adds lastNoteGuid only after a previous reply has set
      // the cursor.
      if (pageType == 2) {
        requestBuilder.addParam("notePageSize", "10");
        if (!TextUtils.isEmpty(lastNoteCursor)) {
          requestBuilder.addParam("lastNoteGuid", lastNoteCursor);
        }
      } else if (pageType == 3) {
          // Recommended pages use token pagination: 10 per page, the stored page break once one
          // exists, and scrollingDisplay fixed to false.
          requestBuilder.addParam("pagination.pageSize", String.valueOf(10));
          if (!StringUtils.isEmptyText(recPageBreak)) {
                  requestBuilder.addParam("pagination.pageBreak", recPageBreak);
          }
          requestBuilder.addParam("scrollingDisplay", "false");
      } else if(pageType == 4){

              //频道
              requestBuilder.addParam("pagination.pageSize", String.valueOf(10));
              if(!StringUtils.isEmptyText(categoryPageBreak)){
                  requestBuilder.addParam("pagination.pageBreak", categoryPageBreak);
              }
              requestBuilder.addParam(apiKey, topicKey);
              requestBuilder.addHeader("auth",getAccount().getAuthToken());
          }
          else {
        // Topic and tag pages URI-encode the key (a space becomes %20) and send the cursor with a
        // page size of 10.
        requestBuilder.addParam(apiKey, Uri.encode(topicKey));
        requestBuilder.addParam(apiBreak,
            lastNoteCursor);
        requestBuilder.addParam(apiPageSize, String.valueOf(10));
      }

      if (pageType == 1) {
        // Tag pages also send the last publish time and score, which are 0 and 0.0 on the first
        // request.
        requestBuilder.addParam("lastPublishTime", String.valueOf(lastPublishTime));
        requestBuilder.addParam("lastScore", String.valueOf(lastScore));
      }


      requestBuilder.execute(new ResponseCallback() {

        @Override
        public void onFailure(int statusCode, String error) {
          // For example, this request captured generation 2 but a refresh has moved
          // requestGeneration to 3, so the stale reply changes nothing.
          if (generation != requestGeneration) {
            return;
          }
          LOGGER.infoWithThrowable("everhub_config " + "请求异常：" + error, null);
            loading = false;
          // Shows the network error group, hides the placeholder and stops any refresh spinner;
          // loading is cleared so a retry can send again.
          netErrorGroup.setVisibility(View.VISIBLE);
          loading = false;
          placeHolderView.setVisibility(View.GONE);
          refreshLayout.setRefreshing(false);
        }

        @Override
        public void onSuccess(int statusCode, String responseString) {
          if (generation != requestGeneration) {
            return;
          }
          // Only status 200 is parsed.
          if (statusCode == 200) {
            try {
              LOGGER.infoWithThrowable("everhub_config " + "请求结束：" + responseString, null);
              if(pageType ==  0) {
                // Topic reply: it sets the title from the reply name, hasMore and shareInfo, adds
                // the header once, and appends the snapshots.
                EverhubTopicListInfo everhubTopicListInfo = new Gson()
                    .fromJson(responseString,EverhubTopicListInfo.class);
                if(everhubTopicListInfo == null) {
                  loading = false;
                  return;
                }
                TopicHeaderInfo headerInfo = everhubTopicListInfo.generateTopicHeaderInfo();
                if(!TextUtils.isEmpty(everhubTopicListInfo.name)){
                  titleView.setText(everhubTopicListInfo.name);
                }

                hasMore = everhubTopicListInfo.hasMoreNote;
                shareInfo = everhubTopicListInfo.shareInfo;
                  // The header is set only on the first page; later pages see hasHeader() and skip
                  // it.
                  if(headerInfo != null && !adapter.hasHeader()) {
                  adapter.setTopicHeader(headerInfo);
                }
                  if(everhubTopicListInfo.subjectNoteSnapshots!=null
                          && everhubTopicListInfo.subjectNoteSnapshots.size() > 0){
                      // The cursor comes from the last snapshot and is updated only when the page
                      // has notes, so an empty page keeps the previous cursor.
                      lastNoteCursor = String.valueOf(everhubTopicListInfo.subjectNoteSnapshots.get(everhubTopicListInfo.subjectNoteSnapshots.size() - 1).subjectBlogNoteId);
                  }

                  recyclerView.setVisibility(View.VISIBLE);
                  adapter.addNotes(everhubTopicListInfo.subjectNoteSnapshots);
                  adapter.setFooterShown(everhubTopicListInfo.hasMoreNote);
                  adapter.notifyDataSetChanged();
                  netErrorGroup.setVisibility(View.GONE);

              }
              else if(pageType ==  1 || pageType == 2){
                    // Tag pages and page kind 2 share one reply model but store different cursors
                    // below.
                    EverhubTagListInfo everhubTagListInfo = new Gson()
                            .fromJson(responseString,EverhubTagListInfo.class);
                    if(everhubTagListInfo == null) {
                      loading = false;
                      return;
                    }
                    TopicHeaderInfo headerInfo = everhubTagListInfo.generateTopicHeaderInfo();
                    if(!TextUtils.isEmpty(topicKey)){
                      titleView.setText(topicKey);
                    }

                    hasMore = everhubTagListInfo.hasMoreNote;
                    shareInfo = everhubTagListInfo.shareInfo;
                    if(headerInfo != null && !adapter.hasHeader()) {
                      adapter.setTopicHeader(headerInfo);
                    }

                    if(everhubTagListInfo.blogNote!=null
                            && everhubTagListInfo.blogNote.size() > 0){
                      NoteFeedsItem lastItem = everhubTagListInfo.blogNote.get(everhubTagListInfo.blogNote.size() - 1);

                      // Page kind 2 keeps the note guid because its request sends lastNoteGuid;
                      // tag pages keep the numeric blogNoteId.
                      if(pageType == 2){
                        lastNoteCursor = lastItem.noteGuid;
                      }else {
                        lastNoteCursor = String.valueOf(lastItem.blogNoteId);
                      }
                      lastPublishTime = lastItem.publishTime;
                      lastScore = lastItem.score;
                    }

                    adapter.addNotes(everhubTagListInfo.blogNote);
                    adapter.setFooterShown(everhubTagListInfo.hasMoreNote);
                    adapter.notifyDataSetChanged();
                    // Checked after appending, so the empty state shows only when no page so far
                    // returned notes.
                    if (adapter.isNotesEmpty()) {
                      emptyStateLayout.setVisibility(View.VISIBLE);
                      recyclerView.setVisibility(View.GONE);
                    } else {
                      emptyStateLayout.setVisibility(View.GONE);
                      recyclerView.setVisibility(View.VISIBLE);
                    }
                  netErrorGroup.setVisibility(View.GONE);

              }else if(pageType == 3) {

                  // Recommended reply: the next token comes from pagination.pageBreak, and the
                  // footer visibility is left unchanged.
                  EverHubRecArticleListInfor recArticleListInfor = new Gson().fromJson(responseString, EverHubRecArticleListInfor.class);

                  shareInfo = recArticleListInfor.shareInfo;
                  hasMore = recArticleListInfor.hasMoreNote;
                  recPageBreak = recArticleListInfor.pagination.pageBreak;
                  adapter.addNotes(recArticleListInfor.blogNote);
                  adapter.notifyDataSetChanged();
                  if (adapter.isNotesEmpty()) {
                      emptyStateLayout.setVisibility(View.VISIBLE);
                      recyclerView.setVisibility(View.GONE);
                  } else {
                      emptyStateLayout.setVisibility(View.GONE);
                      recyclerView.setVisibility(View.VISIBLE);
                  }
                  netErrorGroup.setVisibility(View.GONE);

              }else if(pageType == 4){


                      EverHubRecArticleListInfor categoryArticleListInfor = new Gson().fromJson(responseString, EverHubRecArticleListInfor.class);

                      shareInfo = categoryArticleListInfor.shareInfo;
                      // Channel pages work out hasMore from the token itself. For example, an
                      // empty pageBreak gives hasMore false and hides the footer, and the next
                      // scroll to the end does not load.
                      hasMore = TextUtils.isEmpty(categoryArticleListInfor.pagination.pageBreak) ? false : true;
                      categoryPageBreak = categoryArticleListInfor.pagination.pageBreak;

                      adapter.addNotes(categoryArticleListInfor.blogNote);
                      adapter.setFooterShown(hasMore);
                      adapter.notifyDataSetChanged();
                      // Channel pages replace the shared empty-state image and text with
                      // channel-specific ones.
                      if (adapter.isNotesEmpty()) {
                          emptyStateLayout.setVisibility(View.VISIBLE);
                          ImageView imageView =  emptyStateLayout.findViewById(R.id.empty_state_logo);
                          TextView textView = emptyStateLayout.findViewById(R.id.empty_state_desc);
                          imageView.setImageResource(R.drawable.category_note_list_empty_state);
                          textView.setText(getString(R.string.everhub_no_category_hint));
                          recyclerView.setVisibility(View.GONE);
                      } else {
                          emptyStateLayout.setVisibility(View.GONE);
                          recyclerView.setVisibility(View.VISIBLE);
                      }
                      netErrorGroup.setVisibility(View.GONE);
              }
              // Runs after any page kind succeeds: it allows the next load, hides the placeholder
              // and stops the spinner if it is showing.
              loading = false;
              placeHolderView.setVisibility(View.GONE);
              if(refreshLayout.isRefreshing()) {
                  refreshLayout.setRefreshing(false);
              }
            } catch (Exception  exception) {
              exception.printStackTrace();
              loading = false;
              netErrorGroup.setVisibility(View.VISIBLE);
              placeHolderView.setVisibility(View.GONE);
              refreshLayout.setRefreshing(false);
            }
          }
        }
      });


    }
  }


}
