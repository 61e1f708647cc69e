/*
 * Shows one tag as an icon and a name, using the inflated tag_item layout; bindTag fills both from
 * a TagInfo, and Glide loads the icon from its URL.
 */
package com.obnevio.discoveryinxiang.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.obnevio.discoveryinxiang.model.TagInfo;
import com.obnevio.eldaren.R;

public class TagView extends ConstraintLayout {

  private ImageView iconView;
  private TextView nameView;

  public TagView(Context context) {
    super(context);

    initView();
  }

  public TagView(Context context, AttributeSet attrs) {
    super(context, attrs);

    initView();
  }

  public TagView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    initView();
  }

  private void initView() {
    // Layout
    LayoutInflater.from(getContext()).inflate(R.layout.tag_item, this);

    iconView = findViewById(R.id.icon);
    nameView = findViewById(R.id.tag_name);
  }

  public void bindTag(TagInfo tag) {
    // A null tag leaves the previous icon and name in place.
    if (tag == null) return;

    // A new Glide load into the same ImageView replaces any earlier request, so a rebound view
    // ends up with the new icon.
    Glide.with(iconView).load(tag.iconUrl).into(iconView);
    // An empty name clears the text shown before, so a reused view does not keep an older name.
    if (!TextUtils.isEmpty(tag.name)) {
      nameView.setText(tag.name);
    } else {
      nameView.setText("");
    }

  }

}
