/*
 * Fills a container with one TagView per hot tag, and each TagView opens its tag through
 * TagClickListener. onTagsLoaded does the filling, both for the cached list from onCreate and for
 * a later repository callback. onTagsFailed only shows a toast.
 */
package com.obnevio.discoveryinxiang;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.evernote.ui.EvernoteActivity;
import com.evernote.util.ToastUtils;
import com.obnevio.discoveryinxiang.model.PopTagList;
import com.obnevio.discoveryinxiang.model.TagInfo;
import com.obnevio.discoveryinxiang.ui.TagView;
import com.obnevio.eldaren.R;

/**
 * Lists the hot tags; tapping one opens its topic list (TagClickListener).
 */
public class EverhubTagsActivity extends EvernoteActivity implements HotTagRepository.HotTagCallback {

  private LinearLayout tagsContainer;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.everhub_tags_activity);
    tagsContainer = findViewById(R.id.tags_container);
    // A cached list is shown at once; otherwise the repository loads it and calls back.
    PopTagList cached = HotTagRepository.InstanceHolder.instance.getHotTags(this);
    if (cached != null) {
      onTagsLoaded(cached);
    }
  }

  @Override
  public void onTagsFailed() {
    ToastUtils.showLong(R.string.net_error_retry_later);
  }

  @Override
  public void onTagsLoaded(PopTagList popTagList) {
    // Cleared first so that a second call replaces the tags instead of adding them twice.
    tagsContainer.removeAllViews();
    // A null list or a null tag array leaves the container empty.
    if (popTagList == null || popTagList.hotTagDetail == null) return;
    for (TagInfo tag : popTagList.hotTagDetail) {
      TagView tagView = new TagView(this);
      tagView.bindTag(tag);
      tagView.setOnClickListener(new TagClickListener(this, tag));
      tagsContainer.addView(tagView);
    }
  }
}
