package com.evernote.ui.tablet;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.obnevio.eldaren.R;

/**
 * Main screen on tablets: the list fragment, with detail fragments (a note, a notebook) pushed on
 * its back stack. A detail can take the whole screen (full-screen mode) or one fragment can be
 * expanded over the others; either way the list pane's toolbar gives way.
 */
public class TabletMainActivity extends EvernoteFragmentActivity {

    /** The toolbar the actions of the focused pane go to. */
    public Toolbar actionToolbar;

    private boolean fullScreenMode;
    private Fragment expandedFragment;

    public int getFragmentStackSize() {
        return getSupportFragmentManager().getBackStackEntryCount();
    }

    /** True when a detail fragment is shown beside (or over) the list. */
    public boolean isDetailPaneShown() {
        return getFragmentStackSize() > 0;
    }

    /** True when list and detail are both on screen. */
    public boolean isDualPaneShown() {
        return isDetailPaneShown() && !fullScreenMode && expandedFragment == null;
    }

    /** 0: the list alone; 1: list and detail. */
    public int getPaneMode() {
        return isDetailPaneShown() ? 1 : 0;
    }

    /** True once the list fragment is in place. */
    public boolean isPaneReady() {
        return mMainFragment != null && mMainFragment.isAdded();
    }

    public boolean isFullScreenMode() {
        return fullScreenMode;
    }

    /** In full-screen mode the detail takes the whole screen and the list pane is hidden. */
    public void setFullScreenMode(boolean fullScreen) {
        fullScreenMode = fullScreen;
        updateListPane();
    }

    public boolean isFragmentExpanded() {
        return expandedFragment != null;
    }

    public void setFragmentExpanded(Fragment fragment, boolean expanded) {
        if (expanded) {
            expandedFragment = fragment;
        } else if (expandedFragment == fragment || fragment == null) {
            expandedFragment = null;
        }
        updateListPane();
    }

    /** The list's toolbar gives way while another fragment takes the screen. */
    public boolean isToolbarSuppressed(EvernoteFragment fragment) {
        return fragment == mMainFragment && isDetailPaneShown()
                && (fullScreenMode || (expandedFragment != null && expandedFragment != fragment));
    }

    public void updateListPane() {
        if (mMainFragment == null) {
            return;
        }
        View listView = mMainFragment.getView();
        if (listView != null) {
            boolean hidden = isDetailPaneShown()
                    && (fullScreenMode || (expandedFragment != null && expandedFragment != mMainFragment));
            listView.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
        supportInvalidateOptionsMenu();
    }
}
