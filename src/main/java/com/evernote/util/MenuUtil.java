package com.evernote.util;

import android.view.Menu;
import android.view.MenuItem;

import java.util.List;

/**
 * Lets a loop run over a menu's items.
 */
public final class MenuUtil {
    private MenuUtil() {
    }

    /** The menu's items in order; a null menu has none. */
    public static List<MenuItem> items(Menu menu) {
        return MenuUtils.getItems(menu);
    }
}
