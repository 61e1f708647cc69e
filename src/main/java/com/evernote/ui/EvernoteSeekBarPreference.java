/*
 * A preference row with a seek bar that edits an integer setting found by this preference's key.
 * The range, a display offset and a title format come from XML attributes. Dragging updates the
 * title with the offset value, and releasing the thumb writes the raw progress to the setting. The
 * row background is positioned like the other preference rows, from a pushed CategoryPosition or
 * from an adapter scan.
 */
package com.evernote.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.evernote.Pref;
import com.evernote.util.CommonUtils;
import com.obnevio.eldaren.R;

import logging.TaggedLogger;

public class EvernoteSeekBarPreference extends Preference implements EvernotePreferenceCategory.CategoryPositionListener {

  static {
    // The returned logger is not kept.
    TaggedLogger.forClass(EvernoteSeekBarPreference.class);
  }

  /**
   * Resolved from the key in init and read and written on every bind and release.
   */
  private Pref.IntPref setting;
  /**
   * Upper bound of the seek bar; 0 when the attribute is missing.
   */
  private int max;
  /**
   * Added only to the displayed number. Example: max 4 and offset 1 store 0 to 4 but show 1 to 5.
   */
  private int offset;
  /**
   * Format string resource that receives the offset value as its single argument.
   */
  @StringRes
  private int summaryFormatResId;
  private EvernotePreferenceCategory.CategoryPosition categoryPosition;

  public EvernoteSeekBarPreference(Context context)
  {
    super(context);
    init(context, null);
  }

  public EvernoteSeekBarPreference(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    init(context, attrs);
  }

  public EvernoteSeekBarPreference(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    init(context, attrs);
  }

  public void init(Context context, AttributeSet attrs)
  {
    if (attrs != null) {
      // Attribute indexes 0, 1 and 2 follow the order of CommonUtils.rangeAttrs: max, offset, then
      // the format resource.
      final TypedArray a = context.obtainStyledAttributes(attrs, CommonUtils.rangeAttrs, 0, 0);
      max = a.getInt(0, 0);
      offset = a.getInt(1, 0);
      summaryFormatResId = a.getResourceId(2, 0);
      a.recycle();
    }

    // The key is read here, after the super constructor has applied the XML attributes, so
    // attribute-defined keys are available.
    setting = (Pref.IntPref) Pref.getSetting(getKey());
  }

  @Override
  public View getView(View convertView, ViewGroup parent)
  {
    if (convertView == null) {
      convertView = onCreateView(parent);
    }

    String thisKey = getKey();
    if (categoryPosition == null) {
      ListView lv = (ListView) parent;
      ListAdapter la = lv.getAdapter();
      final int preferenceCount = la.getCount();
      // index stays -1 when no Preference in the adapter has this key.
      int index = -1;
      for (int i = 0; i < preferenceCount; i++) {
        // Unlike the other rows, any Preference type matches here, and calling equals on thisKey
        // tolerates items with null keys.
        if (la.getItem(i) instanceof Preference
            && thisKey.equals(((Preference) la.getItem(i)).getKey())) {
          index = i;
          break;
        }
      }
      EvernotePreferenceActivity.applyItemPosition(getContext(), convertView, index, preferenceCount);
    } else {
      EvernotePreferenceActivity.applyItemPosition(getContext(), convertView, categoryPosition.getIndex(), categoryPosition.getCount());
    }
    onBindView(convertView);
    return convertView;
  }

  @Override
  protected View onCreateView(ViewGroup parent)
  {
    setLayoutResource(R.layout.preference_seekbar);

    return super.onCreateView(parent);
  }

  @Override
  protected void onBindView(View view)
  {
    super.onBindView(view);
    final TextView titleView = (TextView) view.findViewById(android.R.id.title);

    final SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekbar);

    seekBar.setMax(max);
    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onStopTrackingTouch(SeekBar seekBar)
      {
        // The setting is written only when the thumb is released, not on every intermediate
        // change.
        setting.set(seekBar.getProgress());
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar)
      {
      }

      @Override
      public void onProgressChanged(SeekBar seekBar, int i, boolean b)
      {
        // The title, not the summary, shows the formatted current value.
        titleView.setText(getContext().getString(summaryFormatResId, i + offset));
      }
    });
    // Moving to max first makes the next call change the progress, so onProgressChanged fires and
    // sets the title. Example: a fresh bar at 0 with a stored value of 0 would otherwise fire
    // nothing.
    seekBar.setProgress(max);
    seekBar.setProgress(setting.value());
  }

  @Override
  public void setCategoryPosition(EvernotePreferenceCategory.CategoryPosition categoryPosition)
  {
    this.categoryPosition = categoryPosition;
  }
}
