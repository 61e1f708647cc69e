/*
 * A fragment base that can sit inside a parent EvernoteFragment. Once initParents stores a parent,
 * toolbar, title, host activity and startActivityForResult all go to that parent. Without a
 * parent, the fragment's own toolbar, title and activity are used. It also keeps an optional
 * search header and list view: it reports the header's visible height and the list's first visible
 * position, and detaches the header's global layout listener when the view is destroyed.
 */
package com.evernote.ui;

import android.content.Intent;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.evernote.util.ViewUtils;

import logging.TaggedLogger;

abstract public class EvernotePageFragment extends EvernoteFragment {

  protected static final TaggedLogger log = TaggedLogger.forClass(EvernotePageFragment.class);
  public FragmentActivity activity; //  parent activity in case of no parent fragment
  public EvernoteFragment parentFragment;
  protected ViewGroup searchHeader;
  protected ListView listView;


  @Override
  public Toolbar getToolbar() {
    // A child page shares its parent's toolbar instead of using its own.
    if (parentFragment != null)
      return parentFragment.getToolbar();
    return this.toolbar;
  }

  @Override
  public String getTitleText() {
    if (parentFragment != null)
      return parentFragment.getTitleText();
    return this.title;
  }

  @Override
  public void onDestroyView()
  {
    // The header's layout listener is removed before the view is torn down so it does not outlive
    // the view.
    ViewUtils.removeGlobalLayoutListener(searchHeader);

    super.onDestroyView();
  }

  protected void addGlobalLayoutListenerToSearchHeader2(ViewTreeObserver.OnGlobalLayoutListener listener)
  {
    // A missing header is only logged; the call below still goes ahead with null.
    if (searchHeader == null) {
      log.errorWithThrowable("addGlobalLayoutListenerToSearchHeader(): mSearchHeader is null!", null);
    }
    ViewUtils.attachGlobalLayoutListener(searchHeader, listener);
  }

  public int getListFirstVisiblePosition()
  {
    // Returns 0 while no list view has been assigned.
    return listView != null ? listView.getFirstVisiblePosition() : 0;
  }

  public FragmentActivity getHostActivity()
  {
    // With a parent, the activity comes from the parent's mActivity; without one, from the fragment's host.
    return parentFragment == null ? getActivity() : parentFragment.mActivity;
  }

  public EvernoteFragment getParentFragment2()
  {
    return parentFragment;
  }

  @Override
  public void startActivityForResult(Intent intent, int requestCode)
  {
    // With a parent, the parent fragment issues the request, so the result is delivered to the
    // parent rather than to this fragment.
    if (parentFragment != null)
      parentFragment.startActivityForResult(intent, requestCode);
    else {
      super.startActivityForResult(intent, requestCode);
    }
  }

  public int getSearchHeaderHeight()
  {
    return ViewUtils.getVisibleHeight(searchHeader);
  }

  public boolean isParentFragmentExited()
  {
    // Without a parent this logs an error and reports the parent as not exited.
    if (parentFragment == null) {
      log.errorWithThrowable("isParentFragmentExited - mParentFragment is null; returning false", null);
      return false;
    }
    return parentFragment.mbIsExited;
  }

  protected void initParents(FragmentActivity activity, EvernoteFragment parentFragment)
  {
    // Null arguments are only logged as warnings and are stored anyway, so getters that check
    // parentFragment fall back to this fragment's own values.
    if (activity == null)
      log.warnWithThrowable("isParentFragmentExited - argument activity is null", null);
    if (parentFragment == null) {
      log.warnWithThrowable("isParentFragmentExited - argument parentFragment is null", null);
    }
    // The stored activity is separate from getActivity(); getHostActivity does not read this
    // field.
    this.activity = activity;
    this.parentFragment = parentFragment;

  }


}
