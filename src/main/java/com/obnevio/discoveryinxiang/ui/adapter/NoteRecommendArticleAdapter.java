/*
 * Backs the nested list inside the feed's recommended-article row. It keeps its own copy of the
 * articles passed to setArticles and shows at most the first five. Each row shows a title, a logo
 * for WeChat clipper or cursor-type articles, and, for non-cursor articles, save and like counts.
 * A click opens a page chosen by the article type and logs a recommend click_note event.
 */
package com.obnevio.discoveryinxiang.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.client.tracker.Tracker;
import com.obnevio.discoveryinxiang.EverHubNoteDetailWebActivity;
import com.obnevio.discoveryinxiang.college.EverHubCollegeActivity;
import com.obnevio.discoveryinxiang.model.NoteFeedsItem;
import com.obnevio.eldaren.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ui.DialogWindowUtil;

public class NoteRecommendArticleAdapter extends RecyclerView.Adapter {

  /**
   * Filled by setArticles, which copies the given items without notifying. NoteFeedsAdapter calls
   * it before attaching this adapter.
   */
  private List<NoteFeedsItem> articles = new ArrayList<>();

  @Override
  public int getItemCount() {
    // Shows at most five rows; for example, 8 articles display 5.
    return articles.size() <= 5? articles.size():5;
  }

  public void setArticles(List<NoteFeedsItem> articles) {
    this.articles.clear();
    this.articles.addAll(articles);
  }

  @Override
  public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
    final NoteFeedsItem article = articles.get(position);
    RecommendArticleHolder articleHolder = (RecommendArticleHolder) holder;
    // The logo is visible for clipper or cursor articles, and the type group is hidden only for
    // cursor articles.
    articleHolder.logoView.setVisibility(article.isWechatClipperType() || article.isRecBlogCursorType() ? View.VISIBLE: View.GONE);
    articleHolder.typeGroup.setVisibility(article.isRecBlogCursorType() ? View.GONE: View.VISIBLE);
    articleHolder.titleView.setText(article.title);
    if (article.isWechatClipperType()) {
      articleHolder.logoView.setImageResource(R.drawable.everhub_clipper_logo);
    }
    // The cursor logo replaces the clipper logo if both checks are true. Counts are set only for
    // non-cursor articles.
    if (article.isRecBlogCursorType()) {
      articleHolder.logoView.setImageResource(R.drawable.ic_everhub_cursor);
    } else {
      // The plural form is chosen from the raw counter, while the shown number goes through
      // DialogWindowUtil.cap with 999 for saves and 9999 for likes.
      articleHolder.saveNumView.setText(articleHolder.saveNumView.getResources().getQuantityString(R.plurals.everhub_article_save,
          article.savedCounter, DialogWindowUtil.cap(article.savedCounter, 999)));
      articleHolder.likeNumView.setText(articleHolder.likeNumView.getResources().getQuantityString(R.plurals.everhub_articl_like,
          article.likedCounter, DialogWindowUtil.cap(article.likedCounter, 9999)));
    }
    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (article.isWechatClipperType()) {
          holder.itemView.getContext().startActivity(EverHubNoteDetailWebActivity.createClipperIntent(holder.itemView.getContext(), article.noteGuid, article.clipperSourceUrl, 1));
        } else if (article.isRecBlogCursorType()) {
          // Cursor articles use htmlContent as the URL and open it in the college page tagged
          // "home".
          String url = article.htmlContent;
          EverHubCollegeActivity.IntentLauncher.startWithUrl(v.getContext(), url, "home");
        } else {
          holder.itemView.getContext().startActivity(EverHubNoteDetailWebActivity.createDetailIntent(holder.itemView.getContext(), article.noteGuid, 1));
        }
        // Every click logs click_note with the note guid, whichever page was opened.
        HashMap<String,String> params = new HashMap<>();
        params.put("noteid", article.noteGuid);
        Tracker.trackEvent("discover", "recommend", "click_note", null, params);
      }
    });
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
     return new RecommendArticleHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.feeds_recommend_article_item, parent, false));
  }

  public class RecommendArticleHolder extends RecyclerView.ViewHolder {

    private ImageView logoView;
    private TextView saveNumView;
    private TextView likeNumView;
    private TextView titleView;
    private Group typeGroup;

    public RecommendArticleHolder(@NonNull View itemView) {
      super(itemView);
      // The views are looked up once per holder and reused on every bind.
      logoView = itemView.findViewById(R.id.note_type_logo);
      saveNumView = itemView.findViewById(R.id.save_num);
      likeNumView = itemView.findViewById(R.id.like_num);
      titleView = itemView.findViewById(R.id.title);
      typeGroup = itemView.findViewById(R.id.notetype_show);
    }
  }
}
