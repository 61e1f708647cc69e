/*
 * Logs the index of each newly selected pager page and passes it to PreviewActivity.selectPage, so
 * the stored position, select icon and header follow the visible page.
 */
package com.obnevio.album.ui;

import androidx.viewpager.widget.ViewPager;

class PreviewPageListener extends ViewPager.SimpleOnPageChangeListener {

  final PreviewActivity activity;

  PreviewPageListener(PreviewActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onPageSelected(int position) {
    super.onPageSelected(position);
    android.support.v4.media.session.SessionUtils.logDebug("onPageSelected position=", position, PreviewActivity.LOGGER, null);
    PreviewActivity.selectPage(activity, position);
  }
}
