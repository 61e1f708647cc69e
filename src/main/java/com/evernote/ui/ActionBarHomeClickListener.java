/*
 * Forwards any click on the view it is attached to to the fragment's activity through
 * onActionBarHomeIconClicked, so mActivity must be set by then.
 */
package com.evernote.ui;

import android.view.View;

class ActionBarHomeClickListener
    implements android.view.View.OnClickListener
{
    final EvernoteFragment fragment;

    ActionBarHomeClickListener(EvernoteFragment evernotefragment)
    {
        fragment = evernotefragment;
    }

    public void onClick(View view)
    {
        fragment.mActivity.onActionBarHomeIconClicked();
    }
}
