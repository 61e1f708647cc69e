package com.evernote.util;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Options-menu helpers of the note screens.
 */
public final class MenuUtils {
    private MenuUtils() {
    }

    /** The menu's items in menu order; a null menu gives an empty list. */
    public static List<MenuItem> getItems(Menu menu) {
        if (menu == null) {
            return Collections.emptyList();
        }
        List<MenuItem> items = new ArrayList<>(menu.size());
        for (int i = 0; i < menu.size(); i++) {
            items.add(menu.getItem(i));
        }
        return items;
    }

    public static void hideAll(Menu menu) {
        for (MenuItem item : getItems(menu)) {
            item.setVisible(false);
        }
    }

    /**
     * Has the fragment's host rebuild its options menu, so the fragment's onPrepareOptionsMenu
     * runs again.
     */
    public static void refreshMenu(Activity activity, Fragment fragment) {
        if (fragment instanceof com.evernote.ui.EvernoteFragment && ((com.evernote.ui.EvernoteFragment) fragment).getToolbar() != null) {
            // The fragment's toolbar menu is prepared again in place: its items (an expanded one too) stay.
            ((com.evernote.ui.EvernoteFragment) fragment).refreshToolbarWithMenu(false);
        } else if (activity instanceof FragmentActivity) {
            ((FragmentActivity) activity).supportInvalidateOptionsMenu();
        } else {
            activity.invalidateOptionsMenu();
        }
    }
}
