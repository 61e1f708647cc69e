/*
 * A preference category with a custom header layout; its header is hidden when the category has no
 * title. When attached, it gives each child that implements CategoryPositionListener its row index
 * and the category's total row count. A titled header counts as row 0. Children use that pair to
 * pick their card background.
 */
package com.evernote.ui;

import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.obnevio.eldaren.R;

public class EvernotePreferenceCategory extends PreferenceCategory {

  public EvernotePreferenceCategory(Context context)
  {
    super(context);
    constructor(context, null, 0);
  }

  public EvernotePreferenceCategory(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    constructor(context, attrs, 0);
  }

  public EvernotePreferenceCategory(Context context, AttributeSet attrs,
      int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    constructor(context, attrs, defStyleAttr);
  }

  /**
   * Shared setup run after the super call in every constructor, so all three constructors use the
   * same header layout.
   */
  protected void constructor(Context context, AttributeSet attrs, int defStyleAttr)
  {
    setLayoutResource(R.layout.evernote_preference_category);
  }

  @Override
  protected void onAttachedToActivity()
  {
    super.onAttachedToActivity();
    // Example: a titled category with 3 children gives prefBegIndex 1 and count 4, and the
    // children get indexes 1 to 3; untitled, the count is 3 and the indexes are 0 to 2.
    int prefBegIndex = TextUtils.isEmpty(getTitle()) ? 0 : 1;
    final int preferenceCount = prefBegIndex + getPreferenceCount();

    // The loop bound works out to getPreferenceCount(), so i indexes children only.
    for (int i = 0; i < preferenceCount - prefBegIndex; i++) {
      Preference preference = getPreference(i);
      if (preference instanceof CategoryPositionListener) {
        CategoryPosition pos = new CategoryPosition(preferenceCount, prefBegIndex + i);
        ((CategoryPositionListener) preference).setCategoryPosition(pos);
      }
    }
  }

  @Override
  protected void onBindView(@NonNull View view)
  {
    super.onBindView(view);
    CharSequence title = getTitle();
    // A zero minimum height plus GONE collapses the header entirely, so its children sit at the
    // top.
    if (TextUtils.isEmpty(title)) {
      view.setMinimumHeight(0);
      view.setVisibility(View.GONE);
    } else {
      // A titled header takes the top card background, matching its children being counted from
      // index 1.
      view.setBackgroundResource(R.drawable.state_list_card_snippet_top);
      ((TextView) view.findViewById(android.R.id.title)).setText(title);
    }
  }

  public interface CategoryPositionListener {
    void setCategoryPosition(CategoryPosition pos);
  }

  /**
   * Immutable pair of a row's index and its category's total row count, read by child rows in
   * getView.
   */
  public static class CategoryPosition {
    private final int count;
    private final int index;

    public CategoryPosition(int count, int index)
    {
      this.count = count;
      this.index = index;
    }

    public int getCount()
    {
      return count;
    }

    public int getIndex()
    {
      return index;
    }
  }

}
