package com.evernote.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

/**
 * Toolbar and window bar helpers for the screens.
 */
public final class ActionBarUtils {

    /** Elevation of a toolbar that casts a shadow: 4dp in pixels. */
    public static float shadowElevation = 4 * Resources.getSystem().getDisplayMetrics().density;

    /** Toolbar title text size in pixels: 20sp, or 16sp when a subtitle sits under the title. */
    public static float actionBarTitleTextSize = 20 * Resources.getSystem().getDisplayMetrics().scaledDensity;
    public static float actionBarTitleSmallTextSize = 16 * Resources.getSystem().getDisplayMetrics().scaledDensity;

    private ActionBarUtils() {
    }

    /**
     * Colors the status and navigation bars; a light color gets dark bar icons.
     */
    public static void applyWindowColors(Activity activity, int color) {
        setStatusBarColor(activity, color);
        Window window = activity.getWindow();
        window.setNavigationBarColor(color);
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (isLight(color)) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        } else {
            flags &= ~(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }
        decor.setSystemUiVisibility(flags);
    }

    public static void setStatusBarColor(Activity activity, int color) {
        activity.getWindow().setStatusBarColor(color);
    }

    private static boolean isLight(int color) {
        // Perceived brightness of the color, from 0 to 255; half-transparent colors count by their
        // opaque part.
        double brightness = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        return Color.alpha(color) > 0 && brightness > 160;
    }

    /**
     * Shows or hides the owner's toolbar shadow, as the owner asks.
     */
    public static void refreshToolbarShadow(Activity activity, com.evernote.ui.ActionBarInterface owner) {
        ViewUtils.setShadow(activity, owner.getToolbar(), owner.shouldToolbarCastShadow());
    }

    public static List<MenuItem> getMenuItems(Menu menu) {
        List<MenuItem> items = new ArrayList<>(menu.size());
        for (int i = 0; i < menu.size(); i++) {
            items.add(menu.getItem(i));
        }
        return items;
    }

    /**
     * Makes the toolbar the activity's action bar, with the given header view as custom content
     * when one is given.
     */
    public static void setupToolbar(AppCompatActivity activity, Toolbar toolbar, @Nullable View header,
                                    @Nullable View.OnClickListener navigationListener) {
        activity.setSupportActionBar(toolbar);
        if (header != null && header.getParent() == null) {
            toolbar.addView(header);
        }
        if (navigationListener != null) {
            toolbar.setNavigationOnClickListener(navigationListener);
        }
    }

    public static void setToolbarTitleText(Activity activity, Toolbar toolbar, CharSequence title,
                                           @Nullable View.OnClickListener navigationListener) {
        toolbar.setTitle(title);
        if (navigationListener != null) {
            toolbar.setNavigationOnClickListener(navigationListener);
        }
    }

    public static void setToolbarTitle(Activity activity, Toolbar toolbar, @StringRes int titleRes,
                                       @Nullable View.OnClickListener navigationListener) {
        setToolbarTitleText(activity, toolbar, activity.getString(titleRes), navigationListener);
    }

    /**
     * @return the theme's action bar height in pixels, 0 if the theme gives none
     */
    public static int getActionBarHeight(Context context) {
        TypedArray array = context.obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        try {
            return array.getDimensionPixelSize(0, 0);
        } finally {
            array.recycle();
        }
    }

    /**
     * @return the toolbar's navigation (up or drawer) button, or null if it shows none
     */
    @Nullable
    public static View findNavigationButton(@Nullable Toolbar toolbar) {
        if (toolbar == null || toolbar.getNavigationIcon() == null) {
            return null;
        }
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof android.widget.ImageButton
                    && ((android.widget.ImageButton) child).getDrawable() == toolbar.getNavigationIcon()) {
                return child;
            }
        }
        return null;
    }

    /**
     * @return the view to anchor a prompt to: the navigation button, else the toolbar itself
     */
    @Nullable
    public static View getAnchorView(@Nullable Toolbar toolbar) {
        View button = findNavigationButton(toolbar);
        return button != null ? button : toolbar;
    }
}
