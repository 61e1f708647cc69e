/*
 * Sends the user to this app's notification settings if notifications are still off when it runs,
 * then marks the notification prompt as shown in every case. It keeps the context it was given and
 * uses it when the dialog action fires.
 */
package app.notify;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import com.evernote.Pref;

class OpenNotificationSettingsTask implements Runnable {

    final Context context;

    OpenNotificationSettingsTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        NotificationManagerCompat not = NotificationManagerCompat.from(context);
        // The state is rechecked at run time, so if notifications were enabled in the meantime no
        // screen opens.
        boolean isOpen = not.areNotificationsEnabled();
        if (!isOpen) {
            //未打开通知开关
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                // Android O and later take the package through EXTRA_APP_PACKAGE; older releases
                // get the "app_package" and "app_uid" extras instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
                } else {
                    intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    intent.putExtra("app_package", context.getPackageName());
                    intent.putExtra("app_uid", context.getApplicationInfo().uid);
                }
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Pref.NOTIFY_GUIDE_SHOWN.set(true);
    }
}
