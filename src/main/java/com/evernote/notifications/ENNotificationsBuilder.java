package com.evernote.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.obnevio.eldaren.R;

/**
 * The app's notification builder: the app's small icon, cancelled on tap, and helpers that open an
 * intent on tap.
 */
public class ENNotificationsBuilder extends NotificationCompat.Builder {

    private final Context context;

    @SuppressWarnings("deprecation")
    public ENNotificationsBuilder(Context context) {
        super(context);
        this.context = context;
        setSmallIcon(R.drawable.ic_notification_normal);
        setAutoCancel(true);
        setWhen(System.currentTimeMillis());
    }

    /**
     * Opens the activity intent when the notification is tapped.
     */
    public ENNotificationsBuilder setIntent(Intent intent) {
        setContentIntent(PendingIntent.getActivity(context, intent.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return this;
    }

    /**
     * Sound, vibration and lights, with high priority.
     */
    public ENNotificationsBuilder useAlertDefaults() {
        setDefaults(Notification.DEFAULT_ALL);
        setPriority(NotificationCompat.PRIORITY_HIGH);
        return this;
    }
}
