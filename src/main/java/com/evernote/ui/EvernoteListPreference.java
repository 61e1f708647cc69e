/*
 * A list preference drawn with the shared preference row layout, with a triangle indicator added
 * to its widget frame. The row's background is chosen from its own position among the list's
 * items. Its dialog is a single-choice list: tapping an entry stores that value at once, and the
 * OK button only closes the dialog. If setting up this dialog throws, it falls back to
 * ListPreference's own dialog setup.
 */
package com.evernote.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evernote.util.SystemServices;
import com.obnevio.eldaren.R;

import logging.TaggedLogger;

public class EvernoteListPreference extends ListPreference {

  protected static final TaggedLogger log = TaggedLogger.forClass(EvernoteListPreference.class);

  public EvernoteListPreference(Context context)
  {
    super(context);
  }

  public EvernoteListPreference(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public EvernoteListPreference(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
  }

  @Override
  public View getView(View convertView, ViewGroup parent)
  {
    // Only a new view goes through onCreateView, so a reused view already has its triangle and is
    // not given a second one.
    if (convertView == null) {
      convertView = onCreateView(parent);
    }

    String thisKey = getKey();
    ListView lv = (ListView) parent;
    ListAdapter la = lv.getAdapter();
    final int preferenceCount = la.getCount();
    int index = -1;
    // Linear scan matching by key, skipping items of other types; index stays -1 if nothing
    // matches. Example: 5 adapter items with this key at position 2 gives applyItemPosition(...,
    // 2, 5).
    for (int i = 0; i < preferenceCount; i++) {
      if (la.getItem(i) instanceof EvernoteListPreference &&
          ((EvernoteListPreference) la.getItem(i)).getKey().equals(thisKey)) {
        index = i;
        break;
      }
    }

    // Position styling runs before onBindView, so binding works on the styled view.
    EvernotePreferenceActivity.applyItemPosition(getContext(), convertView, index, preferenceCount);
    onBindView(convertView);

    return convertView;
  }

  @Override
  protected View onCreateView(ViewGroup parent)
  {
    // The layout has to be set before super.onCreateView, because that call inflates whatever
    // layout resource is current.
    setLayoutResource(R.layout.evernote_preference);
    View view = super.onCreateView(parent);
    ViewGroup widgetFrame = (ViewGroup) view.findViewById(R.id.widget_frame);

    if (widgetFrame != null) {
      LayoutInflater layoutInflater = SystemServices.getLayoutInflater(getContext());
      // Passing widgetFrame as root attaches the triangle directly inside the frame.
      layoutInflater.inflate(R.layout.list_preference_triangle, widgetFrame);
    }
    return view;
  }

  @Override
  protected void onPrepareDialogBuilder(AlertDialog.Builder builder)
  {
    boolean ex = false;
    try {
      // findIndexOfValue gives -1 when the value is unset or not among the entry values, which
      // leaves no item checked.
      int index = findIndexOfValue(getValue());
      builder.setSingleChoiceItems(getEntries(), index, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
          // Each tap persists the choice right away; the dialog stays open until OK is pressed.
          EvernoteListPreference.this.setValueIndex(which);
        }
      });
      builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface arg0, int arg1)
        {
          try {
            arg0.dismiss();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      });

    } catch (Exception e) {
      log.errorWithThrowable("Exception caught: ", e);
      // The flag defers the fallback until after the catch, so the default setup runs only when
      // the custom setup failed.
      ex = true;
    }

    if (ex) {
      super.onPrepareDialogBuilder(builder);
    }
  }
}
