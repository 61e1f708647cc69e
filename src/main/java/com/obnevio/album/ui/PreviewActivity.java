/*
 * Full-screen pager for previewing album files and toggling their selection. onCreate reads a
 * PreviewFile extra, or an empty one if it is absent. It wires the toolbar, the done and select
 * buttons and the page listener to small listener classes, which all share this activity's
 * previewFile. It then gives the pager an adapter over the file list and moves to the stored
 * position. Page changes go through selectPage, which updates the position, the select icon and
 * the header together.
 */
package com.obnevio.album.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.util.ActionBarUtils;
import com.obnevio.album.adapter.PreviewAdapter;
import com.obnevio.album.bean.AlbumFile;
import com.obnevio.album.bean.PreviewFile;
import com.obnevio.eldaren.R;

import logging.TaggedLogger;

public class PreviewActivity extends EvernoteFragmentActivity {
  protected static final TaggedLogger LOGGER = TaggedLogger.forClass( PreviewActivity.class );
  /**
   * Package-visible so the listener classes can read and change its position and selected list
   * directly; the done button returns this object as the result.
   */
  PreviewFile previewFile = null;
  private Toolbar toolbar;
  private ViewPager viewPager;
  private TextView finishButton;
  private TextView selectButton;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.album_preview_activity);
    ActionBarUtils.applyWindowColors(this, getResources().getColor(R.color.album_bg_transparent_gray));

    previewFile = getIntent().getParcelableExtra("EXTRA_PREVIEW_IMAGES");
    if (previewFile == null) {
      previewFile = new PreviewFile();
    }

    toolbar = findViewById(R.id.preview_toolbar);
    finishButton = findViewById(R.id.preview_toolbar_btn_finish);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    selectButton = findViewById(R.id.preview_footer_btn_select);
    viewPager = findViewById(R.id.preview_view_pager);

    // The header and select icon are set for the starting position before the pager exists,
    // because the jump to that position happens only at the end.
    updateHeader();
    updateSelectButton(previewFile.getFiles().get(previewFile.getPosition()));

    viewPager.addOnPageChangeListener(new PreviewPageListener(this));
    toolbar.setNavigationOnClickListener(new PreviewBackListener(this));
    finishButton.setOnClickListener(new PreviewDoneListener(this));
    selectButton.setOnClickListener(new PreviewSelectListener(this));

    PreviewAdapter adapter = new PreviewAdapter(this, previewFile.getFiles());
    adapter.setOnItemClickListener(new PreviewAdapterClickListener(this));
    adapter.setOnItemTapListener(new PreviewAdapterTapListener(this));
    // Keeps neighbouring pages alive. With 5 files the limit is 3 and with 3 files it is 2; with 2
    // or fewer files the pager keeps its own default.
    if (adapter.getCount() > 3) {
      viewPager.setOffscreenPageLimit(3);
    } else if (adapter.getCount() > 2) {
      viewPager.setOffscreenPageLimit(2);
    }
    viewPager.setAdapter(adapter);
    viewPager.setCurrentItem(previewFile.getPosition(), true);
  }


  /**
   * Keeps the stored position, the select icon and the header in step with the page now shown.
   */
  static void selectPage(PreviewActivity previewActivity, int position) {
    previewActivity.previewFile.setPosition(position);
    previewActivity.updateSelectButton(previewActivity.previewFile.getFiles().get(position));
    previewActivity.updateHeader();
  }

  final void updateSelectButton(AlbumFile albumFile) {
    // A null entry leaves the icon unchanged.
    if (albumFile == null) {
      return;
    }

    Drawable drawable = getResources().getDrawable(
        (albumFile.isSelected() ? R.drawable.vd_album_select : R.drawable.vd_album_unselect));
    selectButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
  }

  final void updateHeader() {
    // Position is zero-based, so index 2 of 5 files shows "3/5".
    toolbar.setTitle(previewFile.getPosition() + 1 + "/" + previewFile.getFiles().size());
    finishButton.setText(getString(R.string.album_done, previewFile.getSelectedFiles().size(),
        previewFile.getMaxCount()));
  }

  @Override
  public boolean isPinLockable() {
    return true;
  }
}
