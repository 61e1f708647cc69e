/*
 * A preference fragment base for screens hosted in EvernotePreferenceActivity. It keeps the
 * activity from onCreate, pads the inner list view and removes its dividers, tells the activity
 * when it resumes, and finds the account from the activity or from the fragment arguments.
 */
package com.evernote.ui;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.evernote.client.AbstractAccount;
import com.evernote.util.ServiceLocator;
import com.obnevio.eldaren.R;

import logging.TaggedLogger;

public class EvernotePreferenceFragment extends PreferenceFragment {

  /**
   * Set by a cast in onCreate, so the hosting activity must be an EvernotePreferenceActivity.
   */
  protected EvernotePreferenceActivity activity;
  public static final TaggedLogger log = TaggedLogger.forName("EvernotePreferenceFragment");
  private ListView listView;

  @NonNull
  protected AbstractAccount getAccount()
  {
    // Without an activity, the account comes from the arguments bundle, then from the account
    // manager's default account.
    if (activity != null) {
      return activity.getAccount();
    }
    AbstractAccount account = ServiceLocator.accountManager().getAccountFromBundle(getArguments());
    return account == null ? ServiceLocator.accountManager().getAccount() : account;
  }

  protected void applyListPadding(ListView view)
  {
    if (view != null) {
      // With clipping off, rows scroll through the padding instead of being cut at its edge.
      view.setClipToPadding(false);
      // Relies on activity being set in onCreate, which runs before onCreateView.
      int paddingSides = activity.getResources().getDimensionPixelOffset(R.dimen.pref_listview_side_padding);
      int paddingBottom = activity.getResources().getDimensionPixelOffset(R.dimen.pref_listview_bottom_padding);

      view.setPadding(paddingSides, 0, paddingSides, paddingBottom);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    activity = (EvernotePreferenceActivity) getActivity();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View root = super.onCreateView(inflater, container, savedInstanceState);

    // The list is looked up by the platform list id that PreferenceFragment's own layout uses.
    listView = (ListView)root.findViewById(android.R.id.list);
    applyListPadding(listView);
    return root;
  }

  @Override
  public void onResume()
  {
    super.onResume();
    if (activity != null) {
      activity.onFragmentResumed(this);
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    // Dividers are removed after the view exists; item backgrounds supply the separation.
    if (listView != null) {
      listView.setDivider(null);
    }
  }
}
