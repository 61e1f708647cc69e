/*
 * Material dialog variant with a larger layout and a cover area. onCreate inflates the cover stub
 * once and keeps its container and SVG image, which the setters below then style.
 */
package com.evernote.ui.dialog;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evernote.ui.helper.ScreenUtils;
import com.evernote.ui.widget.SvgImageView;
import com.evernote.util.ViewUtils;
import com.obnevio.eldaren.R;

import logging.TaggedLogger;

public abstract class MaterialLargeDialogActivity extends MaterialDialogActivity {
  protected static final TaggedLogger logger = TaggedLogger.forClass(MaterialLargeDialogActivity.class);

  protected ViewStub coverStub;
  protected FrameLayout coverContainer;
  protected SvgImageView coverImage;

  @Override
  protected int getLayoutId() {
    return R.layout.material_large_dialog_layout;
  }

  protected void setCoverResourceId(int resId) {
    // coverImage is set only in onCreate, so this must run after it. The image is made visible
    // before the raw resource is loaded into it.
    coverImage.setVisibility(View.VISIBLE);
    coverImage.setRawResourceId(resId);
  }

  /**
   * Sets the cover image width through its layout params.
   */
  protected void setCoverWidth(int width) {
    final ViewGroup.LayoutParams params = coverImage.getLayoutParams();
    // Without layout params the width is not applied and only a debug message is logged.
    if (params != null) {
      params.width = width;
    } else {
      logger.debugWithThrowable("Unable to set dialog cover image width as layout param is null", null);
    }
  }

  protected void setCoverBackgroundColor(int color) {
    coverContainer.setBackgroundColor(color);
    // Also sets a background with rounded top corners of 4dp in the same color.
    ViewUtils.setTopRoundedBackground(coverContainer, color, ScreenUtils.dpToPx(4));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    coverStub = (ViewStub) findViewById(R.id.dialog_cover_stub);
    // The stub is replaced by its content on inflate and the field is cleared, so the cover is
    // inflated at most once.
    if (coverStub != null) {
      coverContainer = (FrameLayout) coverStub.inflate();
      coverImage = (SvgImageView) coverContainer.findViewById(R.id.dialog_cover_image);
      final ImageView coverImagePng = (ImageView) coverContainer.findViewById(R.id.dialog_cover_image_iv);
      coverStub = null;
    }
  }
}
