package com.evernote.ui;

import androidx.fragment.app.FragmentManager;

import com.obnevio.eldaren.R;

/** Puts the fragment in the drawer screen's main container in place of the current one. */
class ReplaceMainFragmentRunnable implements Runnable {
    final DrawerAbstractActivity activity;
    final boolean resetChild;
    final EvernoteFragment fragment;

    ReplaceMainFragmentRunnable(DrawerAbstractActivity activity, boolean resetChild, EvernoteFragment fragment) {
        this.activity = activity;
        this.resetChild = resetChild;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        FragmentManager fm = activity.getSupportFragmentManager();
        // Reading chosen: resetChild drops the screens opened on top of the main fragment first.
        if (resetChild) {
            fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        fm.beginTransaction().replace(R.id.fragment_container, fragment, "EVERNOTE_MAIN_FRAGMENT").commitAllowingStateLoss();
        activity.mMainFragment = fragment;
    }
}
