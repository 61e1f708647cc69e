/*
 * Feeds the discovery recommendation list from a flat list of RecyclerInfo rows, each tagged with
 * an integer type: 0 banner, 1 note, 2 card group, 4 recommended authors, 5 recommended articles
 * and 6 course. One footer row of type 3 is added whenever any row exists. updateFeeds is the only
 * code that adds rows: when a rebuild is armed through markRefreshPending, it first rebuilds the
 * header rows, then interleaves each batch of notes with courses and card groups, and either
 * appends the batch or inserts it just below the headers. onCreateViewHolder and onBindViewHolder
 * map each type code to its holder, and binding, attaching and clicking log analytics events
 * through Tracker.
 */
package com.obnevio.discoveryinxiang.ui.adapter;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.collection.ArraySet;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.client.tracker.Tracker;
import com.evernote.ui.WebActivity;
import com.evernote.ui.helper.ScreenUtils;
import com.evernote.util.ServiceLocator;
import com.evernote.util.TabletUtils;
import com.obnevio.discoveryinxiang.EverHubNoteDetailWebActivity;
import com.obnevio.discoveryinxiang.EverHubRecommendFragment;
import com.obnevio.discoveryinxiang.college.EverHubCollegeActivity;
import com.obnevio.discoveryinxiang.model.CardGroupInfo;
import com.obnevio.discoveryinxiang.model.NoteFeedsBannerInfo;
import com.obnevio.discoveryinxiang.model.NoteFeedsItem;
import com.obnevio.discoveryinxiang.model.NoteFeedsModel;
import com.obnevio.discoveryinxiang.model.RecommendAuthorInfor;
import com.obnevio.discoveryinxiang.model.RecommendCourseItem;
import com.obnevio.discoveryinxiang.model.RecyclerInfo;
import com.obnevio.discoveryinxiang.ui.item.CardGroupHolder;
import com.obnevio.discoveryinxiang.ui.item.NoteFeedsBannerHolder;
import com.obnevio.discoveryinxiang.ui.item.NoteFeedsBannerVpAdapter;
import com.obnevio.discoveryinxiang.ui.item.NoteFeedsBtmDescHolder;
import com.obnevio.discoveryinxiang.ui.item.NoteFeedsRecommendArticleHolder;
import com.obnevio.discoveryinxiang.ui.item.NoteFeedsRecommendAuthorHolder;
import com.obnevio.discoveryinxiang.ui.item.NoteFeedsRecommendCourseHolder;
import com.obnevio.discoveryinxiang.ui.item.PublicNoteViewHolder;
import com.obnevio.eldaren.R;

import listener.NoteClickListener;
import tracking.AnalyticsKey;
import text2.AppUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NoteFeedsAdapter extends NoteAdapterWithDisplayCompletelyTracer {
  /**
   * Rows in display order: header rows first (banner, then authors, then articles), then notes
   * with courses and card groups interleaved. The footer is not stored here; it is derived from
   * the size.
   */
  private List<RecyclerInfo> items = new ArrayList<>();
  private boolean showFooterHint = true;
  private boolean showFooterLoading = false;
  /**
   * Together with the two flags below, records which header rows sit at the top of items, so
   * updateFeeds can count them when dropping old headers or inserting a batch below them.
   */
  private boolean hasBanner = false;
  private boolean hasFollowers = false;
  private boolean hasRecommendArticles = false;
  /**
   * Starts true, so the first updateFeeds call builds the header rows.
   */
  private boolean refreshPending = true;
  /**
   * Read once at construction: ad courses are inserted only when EldarenUtil.hasPaidService
   * returns false.
   */
  private boolean showAdCourses = !com.davemorrissey.labs.subscaleview.EldarenUtil.hasPaidService();
  /**
   * Curriculum ids already logged as shown, so each course logs show_note once. Cleared only when
   * updateFeeds rebuilds with refresh false.
   */
  private final ArraySet<String> shownCourseIds = new ArraySet<>();
  /**
   * Shared by every banner bind, which overwrites it with the current banner count's outcome.
   */
  private boolean singleBanner = false;
  /**
   * Running total of notes across all batches, used for 1-based showIndex values. It is not reset
   * when items are cleared.
   */
  private int loadedNoteCount;
  /**
   * Passed to the recommended-article row's title binding.
   */
  private String trackSource;



  public NoteFeedsAdapter(LinearLayoutManager layoutManager) {
    // The callback given to the base class logs a discover/shitang show_note event with the note
    // guid. WeChat clipper notes also carry articletype=clipper and articlefrom=weixin.
    super(layoutManager,note -> {
      if (note.isWechatClipperType()) {
        HashMap<AnalyticsKey, String> params = new HashMap<>();
        params.put(AnalyticsKey.NOTE_ID, note.noteGuid);
        HashMap<String, String> eventParams = new HashMap<>();
        eventParams.put("articletype", "clipper");
        eventParams.put("articlefrom","weixin");
        Tracker.trackEvent("discover", "shitang", "show_note", params, eventParams);
      } else {
        HashMap<AnalyticsKey, String> params = new HashMap<>();
        params.put(AnalyticsKey.NOTE_ID, note.noteGuid);
        Tracker.trackEvent("discover", "shitang", "show_note", params);
      }
    });
  }

  @Override
  public int getItemCount() {
    // Adds a single footer row after the content, but none when there is no content. For example,
    // 12 rows give 13 items and 0 rows give 0.
    return items.size() + (items.size() == 0? 0: 1);
  }

  @Override
  public int getItemViewType(int position) {
    if (position < items.size()) {
      return items.get(position).type;
    }
    // Any position past the stored rows is the footer.
    return 3;
  }

  @Override
  protected NoteFeedsItem getNoteAt(int position) {
    // Only note rows yield a note; headers, courses, card groups and the footer return null.
    if (position < items.size() && items.get(position).type == 1) {
      return (NoteFeedsItem) items.get(position).data;
    }
    return null;
  }

  @SuppressWarnings("unchecked")
  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    // Runs for every position, the footer included, before any binding.
    trackDisplayed(position);
    if (position < items.size()) {
      Object item = items.get(position).data;
      if (holder instanceof NoteFeedsBannerHolder) {
        List<NoteFeedsBannerInfo> bannerInfoList = (List<NoteFeedsBannerInfo>) item;
        NoteFeedsBannerVpAdapter noteFeedsBannerVpAdapter = new NoteFeedsBannerVpAdapter(bannerInfoList,holder.itemView.getContext());
        NoteFeedsBannerHolder mVPHolder = (NoteFeedsBannerHolder) holder;
        // Fewer than two banners counts as a single banner, and the page indicator is hidden for
        // it.
        if (bannerInfoList.size() < 2) {
          singleBanner = true;
          mVPHolder.indicator.setVisibility(View.GONE);
        } else {
          singleBanner = false;
          mVPHolder.indicator.setVisibility(View.VISIBLE);
        }
        // Both the looping flag and the large-image mode take the singleBanner value directly.
        noteFeedsBannerVpAdapter.setLooping(singleBanner);
        mVPHolder.viewPager.setIsWebLargeImgMode(singleBanner);
        if (!singleBanner) {
          // With two or more banners, the pager is narrowed to the screen width minus 50 dp, keeps
          // two pages offscreen and starts auto-scrolling.
          ViewGroup.LayoutParams params = mVPHolder.viewPager.getLayoutParams();
          params.width = ScreenUtils.getScreenWidth() - AppUtils2.dpToPx(mVPHolder.viewPager.getContext(), 50.0F);
          mVPHolder.viewPager.setLayoutParams(params);
          mVPHolder.viewPager.setOffscreenPageLimit(2);
          mVPHolder.viewPager.startAutoScroll();
        }
        // A fresh pager adapter is built on every bind, and the indicator is reset to page 0 of
        // the banner count.
        mVPHolder.viewPager.setAdapter(noteFeedsBannerVpAdapter);
        mVPHolder.indicator.updateIndicator(bannerInfoList.size(), 0);
      } else if (holder instanceof PublicNoteViewHolder) {
        PublicNoteViewHolder mHolder = (PublicNoteViewHolder) holder;
        NoteFeedsItem noteEntity = (NoteFeedsItem) item;
        // The listener is created per bind, so it captures this row's note. Clipper notes open the
        // clipper page with their source URL, other notes open the detail page, and then
        // click_note is logged with the id and showIndex.
        mHolder.setItemClickListener(new NoteClickListener() {
          @Override
          public void onNoteClick(View view, String index) {
            HashMap<String,String> params = new HashMap<>();
            if (noteEntity.isWechatClipperType()) {
              view.getContext().startActivity(EverHubNoteDetailWebActivity.createClipperIntent(view.getContext(), index, noteEntity.clipperSourceUrl,
                  1));
              params.put("articletype", "clipper");
              params.put("articlefrom", "weixin");
            } else  {
              view.getContext().startActivity(EverHubNoteDetailWebActivity.createDetailIntent(view.getContext(), index,
                  1));
            }
            params.put("note_id", index);
            params.put("showIndex", String.valueOf(noteEntity.showIndex ));
            Tracker.trackEvent("discover", "shitang", "click_note", null, params);
          }
        });
        mHolder.bind(noteEntity, false, null, null);
      } else if (holder instanceof CardGroupHolder) {
        // Card index is the position minus one when a banner occupies row 0; for example, a banner
        // plus position 7 gives 6. Author and article header rows are not subtracted.
        int index = position - ((items.size() > 0 && items.get(0).type == 0) ? 1 : 0);
        CardGroupInfo cardGroupInfo = (CardGroupInfo) item;
        if (null != cardGroupInfo) {
          ((CardGroupHolder) holder).bind(cardGroupInfo, index);

          HashMap<AnalyticsKey, String> params = new HashMap<>();
          params.put(AnalyticsKey.NOTE_ID, String.valueOf(cardGroupInfo.CardHolderId));
          // Logged on every bind, so a card group that is rebound after scrolling logs
          // show_cardgroup again.
          Tracker.trackEvent("discover", "shitang", "show_cardgroup", params);
        }
      } else if (holder instanceof NoteFeedsRecommendAuthorHolder) {
        List<RecommendAuthorInfor> data = (List<RecommendAuthorInfor>) item;
        // A new child adapter is created per bind. The second argument is true only when there is
        // more than one author.
        NoteRecommendAuthorAdapter adapter = new NoteRecommendAuthorAdapter();
        adapter.setAuthors(data, data.size() > 1);
        NoteFeedsRecommendAuthorHolder authorHolder = (NoteFeedsRecommendAuthorHolder) holder;
        authorHolder.authorList.setAdapter(adapter);
        authorHolder.authorList.setLayoutManager(new LinearLayoutManager(holder.itemView.getContext(), RecyclerView.HORIZONTAL ,false));
      } else if (holder instanceof NoteFeedsRecommendArticleHolder) {
        List<NoteFeedsItem> data = (List<NoteFeedsItem>) item;
        NoteFeedsRecommendArticleHolder articleHolder = (NoteFeedsRecommendArticleHolder) holder;
        articleHolder.bindTitle(trackSource);
        NoteRecommendArticleAdapter adapter = new NoteRecommendArticleAdapter();
        adapter.setArticles(data);
        articleHolder.articleList.setAdapter(adapter);
        // Vertical scrolling of the inner list is disabled, so it never scrolls on its own inside
        // the feed.
        articleHolder.articleList.setLayoutManager(new LinearLayoutManager(holder.itemView.getContext(), RecyclerView.VERTICAL,false) {
          @Override
          public boolean canScrollVertically() {
            return false;
          }
        });
     } else if (holder instanceof NoteFeedsRecommendCourseHolder) {
        final NoteFeedsRecommendCourseHolder courseHolder = (NoteFeedsRecommendCourseHolder) holder;
        final RecommendCourseItem courseItem = (RecommendCourseItem) item;
        courseHolder.bind(courseItem);
        // The click is routed through onCourseClicked, passing this adapter so the click can be
        // logged.
        courseHolder.itemView.setOnClickListener(v -> onCourseClicked(this, courseItem, holder, v));
      }
    } else if (holder instanceof NoteFeedsBtmDescHolder) {
      NoteFeedsBtmDescHolder footerHolder = (NoteFeedsBtmDescHolder) holder;
      footerHolder.updateState(showFooterHint, showFooterLoading);
    }
  }

  /**
   * Does nothing, and logs nothing, when the course location is empty. Ad courses open in
   * WebActivity with FLAG_ACTIVITY_NEW_TASK; other courses open the college page tagged "feeds".
   * Both then log click_note.
   */
  public static void onCourseClicked(NoteFeedsAdapter adapter, RecommendCourseItem item, RecyclerView.ViewHolder holder, View v) {
    String localPath = item.getCurriculumLocation();
    if (!TextUtils.isEmpty(localPath)) {
      if (item.isAd()) {
        Intent intent = WebActivity.createIntent(holder.itemView.getContext(), Uri.parse(localPath));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        holder.itemView.getContext().startActivity(intent);
      } else {
        EverHubCollegeActivity.IntentLauncher.startWithUrl(holder.itemView.getContext(), localPath, "feeds");
      }
      adapter.trackCourseEvent(item, "click_note");
    }
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    // Note rows inflate open_note_item and hide its recommend section.
    if (viewType == 1) {
      PublicNoteViewHolder noteHolder = new PublicNoteViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.open_note_item, parent, false));
      noteHolder.hideRecommend();
      return noteHolder;
    }
    // Maps the remaining codes to holders, using a tablet banner layout on tablets. Any code not
    // listed here returns null, so every type stored in items must be one of 0 to 6.
    return viewType == 0 ? new NoteFeedsBannerHolder(LayoutInflater.from(parent.getContext()).inflate(TabletUtils.isTablet() ?R.layout
        .note_feeds_banner_item_tablet: R.layout.note_feeds_banner_item, parent, false)) :
            (viewType == 2? new CardGroupHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.card_group_layout, parent, false)):
            (viewType == 4? new NoteFeedsRecommendAuthorHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.note_feeds_recommend_author_item, parent, false)) :
             (viewType == 5 ? new NoteFeedsRecommendArticleHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.note_feeds_recommend_article_item, parent, false)) :
              (viewType == 3 ? new NoteFeedsBtmDescHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.note_feeds_btm_desc, parent, false)) :
               (viewType == 6 ? new NoteFeedsRecommendCourseHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.note_feeds_recommend_course, parent, false)) : null)))));
  }

  @Override
  protected int getTrackedViewType() {
    // Reports the note row type, 1, to the base class.
    return 1;
  }

  public void onEmptyHook(boolean isEmpty) {
    // Intentionally left empty.
  }

  @Override
  public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
    super.onViewAttachedToWindow(holder);
    if (holder instanceof  NoteFeedsRecommendCourseHolder) {
      // Filters out -1 and stale positions before the row at that position is cast to a course.
      int pos = holder.getAdapterPosition();
      if (pos >= 0 && pos < items.size()) {
        RecommendCourseItem course = (RecommendCourseItem) items.get(pos).data;
        // Logs show_note only the first time a curriculum id is attached, until shownCourseIds is
        // cleared.
        if (!shownCourseIds.contains(course.getCurriculumId())) {
          shownCourseIds.add(course.getCurriculumId());
          trackCourseEvent(course, "show_note");
        }
      }
    }
  }

  private void trackCourseEvent(RecommendCourseItem item, String name) {
    HashMap<String, String> params = new HashMap<>();
    // Reads the user id from the current account.
    params.put("userid", String.valueOf(ServiceLocator.accountManager().getAccount().getInfo().getUserId()));
    if (item.isAd()) {
      params.put("type", "ad");
    } else {
      params.put("type", "courses");
    }
    params.put("coursesid", item.getCurriculumId());
    params.put("style", String.valueOf(item.getType()));
    Tracker.trackEvent("discover", "shitang", name, null, params);
  }

  /**
   * With a rebuild armed and refresh false, everything is cleared, shown course ids included. With
   * refresh true, only the old header rows are dropped and their flags reset, so existing notes
   * stay. New headers are then inserted in the order banner, authors, articles.
   */
  public void updateFeeds(boolean refresh, NoteFeedsModel model) {
    if (refreshPending) {
      refreshPending = false;
      if (!refresh) {
        items.clear();
        shownCourseIds.clear();
      } else {
        // Counts the old header rows; for example, banner plus articles gives 2, so rows 0 and 1
        // are dropped.
        int prefix = (hasBanner? 1:0) + (hasFollowers? 1:0) + (hasRecommendArticles? 1:0);
        if (prefix != 0 && items.size() > 0) {
          items = items.subList(prefix, items.size());
        }
        hasBanner = hasFollowers = hasRecommendArticles = false;
      }
      int currentPos = 0;
      List<NoteFeedsBannerInfo> hotWordList = model.banner;
      if (hotWordList != null && hotWordList.size() != 0) {
        RecyclerInfo hotWords = new RecyclerInfo();
        hotWords.type = 0;
        hotWords.data = model.banner;
        items.add(0, hotWords);
        // currentPos is the next free header slot, so authors land after the banner and articles
        // after both.
        currentPos = 1;
        hasBanner = true;
      }

      List<RecommendAuthorInfor> ff = model.follower;
      if (ff != null && ff.size() != 0) {
        RecyclerInfo rai = new RecyclerInfo();
        rai.type = 4;
        rai.data = model.follower;
        items.add(currentPos, rai);
        currentPos++;
        hasFollowers = true;
      }

      List<NoteFeedsItem> ra = model.recommendArtcle;
      if (ra != null && ra.size() != 0) {
        RecyclerInfo rai = new RecyclerInfo();
        rai.type = 5;
        rai.data = model.recommendArtcle;
        // Articles are the last header row, so currentPos does not need to advance.
        items.add(currentPos, rai);
        Tracker.trackEvent("discover", "recommend", "note_show", null);
        hasRecommendArticles = true;
      }
    }

    List<NoteFeedsItem> noteList = model.blogNote;
    List<CardGroupInfo> cardGroupInfoList = model.cardHolder;
    List<RecommendCourseItem> courses = model.courses;
    int noteCount = noteList == null ? 0 : noteList.size();
    int cardGroupInfoCount = cardGroupInfoList == null ? 0 : cardGroupInfoList.size();
    int courseCount = courses == null? 0 : courses.size();
    List<RecyclerInfo> list = new ArrayList<>();
    if (noteCount > 0) {
      int cardHIndex = 0;
      int courseIndex = 0;
      for (int i = 0; i < noteCount; i++) {
        RecyclerInfo ritem = new RecyclerInfo();
        ritem.type = 1;
        NoteFeedsItem note = noteList.get(i);
        // Numbering continues across batches. For example, after 10 loaded notes, this batch's
        // first note gets showIndex 11.
        note.showIndex = loadedNoteCount + i + 1;
        ritem.data = note;
        list.add(ritem);
        int idx = i + 1;
        // A course follows every curriculumInterval-th note of the batch (idx is 1-based) while
        // courses remain; with an interval of 5, that is after the 5th and 10th notes. A hidden ad
        // course still uses up its slot.
        if (idx % EverHubRecommendFragment.curriculumInterval == 0 && courseIndex < courseCount){
          RecommendCourseItem course = courses.get(courseIndex++);
          RecyclerInfo citem = new RecyclerInfo();
          if (course.isAd()) {
            if (showAdCourses) {
              citem.type = 6;
              citem.data = course;
              list.add(citem);
            }
          } else {
            citem.type = 6;
            citem.data = course;
            list.add(citem);
          }
        }
        // A card group follows the same counting by cardHolderInterval, placed after any course in
        // the same slot.
        if (idx % EverHubRecommendFragment.cardHolderInterval == 0 && cardHIndex < cardGroupInfoCount) {
          RecyclerInfo citem = new RecyclerInfo();
          citem.type = 2;
          citem.data = cardGroupInfoList.get(cardHIndex++);
          list.add(citem);
        }
      }
    }
    // Refresh batches go directly below the header rows, above older rows, while other batches are
    // appended at the end. The header count comes from the flags as they stand now.
    if (refresh) {
      int prefix = (hasBanner? 1:0) + (hasFollowers? 1:0) + (hasRecommendArticles? 1:0);
      items.addAll(prefix, list);
    } else {
      items.addAll(list);
    }
    loadedNoteCount += noteCount;
    // Any change redraws the whole list.
    notifyDataSetChanged();
  }

  public int getBannerCount() {
    // Returns the banner list's size when row 0 is a banner, and 0 otherwise.
    return items.size() > 0 && items.get(0).type == 0? ((List<NoteFeedsBannerInfo>) (items.get(0).data)).size(): 0;
  }

  /**
   * Arms the next updateFeeds call to rebuild the header rows.
   */
  public void markRefreshPending() {
    refreshPending = true;
  }

  public void setShowFooterHint(boolean showFooterHint) {
    this.showFooterHint = showFooterHint;
    // The footer is always the last item, so only that row is redrawn.
    notifyItemChanged(getItemCount() - 1);
  }

  public void setShowFooterLoading(boolean showFooterLoading) {
    this.showFooterLoading = showFooterLoading;
    notifyItemChanged(getItemCount() - 1);
  }

  public void setTrackSource(String trackSource) {
    this.trackSource = trackSource;
  }

  public void setSingleBanner(boolean singleBanner) {
    // The next banner bind overwrites this value.
    this.singleBanner = singleBanner;
  }
}
