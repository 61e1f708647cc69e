package com.evernote.help;

import android.app.NotificationManager;
import android.content.Context;

/** The notification a promo posts: its id and its removal. */
public final class PromoNotifications {

    private PromoNotifications() {
    }

    /** The notification id of the promo with this key. */
    public static int idFor(String promoKey) {
        return promoKey == null ? 0 : ("promo_" + promoKey).hashCode();
    }

    public static void cancel(Context context, int id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(id);
        }
    }
}
