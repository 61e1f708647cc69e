package com.evernote.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.evernote.Evernote;
import com.evernote.client.AbstractAccount;
import com.obnevio.eldaren.R;

/**
 * Asks the launcher to pin a home-screen shortcut of the account that starts an intent of the app.
 */
public final class ShortcutHelper {

    private ShortcutHelper() {
    }

    /** The same as {@link #create} with the icon at its own size. */
    public static boolean createShortcut(AbstractAccount account, String title, Intent intent, int iconRes, Bitmap icon,
                                         boolean notify) {
        return create(account, title, intent, iconRes, icon, notify, 0);
    }

    /**
     * Pins a shortcut named title that starts intent. Its icon is the bitmap if given, else the
     * drawable iconRes if not 0, else the launcher shortcut drawable; iconSizeDp above 0 scales the
     * bitmap to that size. notify shows a toast once the launcher took the request. False when the
     * launcher can't pin shortcuts.
     */
    public static boolean create(AbstractAccount account, String title, Intent intent, int iconRes, Bitmap icon,
                                 boolean notify, int iconSizeDp) {
        Context context = Evernote.getAppContext();
        if (!ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            return false;
        }
        if (intent.getAction() == null) {
            // the launcher takes only shortcut intents that carry an action
            intent.setAction(Intent.ACTION_MAIN);
        }
        IconCompat iconCompat;
        if (icon != null) {
            if (iconSizeDp > 0) {
                int size = (int) (iconSizeDp * context.getResources().getDisplayMetrics().density);
                icon = Bitmap.createScaledBitmap(icon, size, size, true);
            }
            iconCompat = IconCompat.createWithBitmap(icon);
        } else {
            iconCompat = IconCompat.createWithResource(context, iconRes != 0 ? iconRes : R.drawable.ic_launcher_shortcut);
        }
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context,
                "shortcut_" + account.getUserId() + "_" + intent.toUri(0).hashCode())
                .setShortLabel(title)
                .setIcon(iconCompat)
                .setIntent(intent)
                .build();
        boolean requested = ShortcutManagerCompat.requestPinShortcut(context, shortcut, null);
        if (requested && notify) {
            ToastUtils.show(R.string.shortcut_added);
        }
        return requested;
    }
}
