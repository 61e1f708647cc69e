/*
 * Checks for an app update off the main thread and, when one is found, posts a notification whose
 * tap opens the update's download URI. The chain runs the check on the computation scheduler,
 * switches to the main thread, drops results without an update and swallows errors before the
 * consumer builds the notification.
 */
package com.evernote.util

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import com.evernote.notifications.ENNotificationsBuilder
import com.obnevio.eldaren.R
import io.reactivex.internal.functions.Functions
import io.reactivex.functions.Consumer
import io.reactivex.functions.Predicate
import io.reactivex.android.schedulers.AndroidSchedulers
import app.rx.RxSchedulers
import update.AutoUpdateChecker
import app.update.AutoUpdateInfo

object UpdateNotifier {
    @JvmStatic
    fun showUpdateNotification(context: Context) {
        // onErrorComplete turns a failed check into completion, so nothing is shown and no error
        // reaches the subscriber.
        AutoUpdateChecker.check(context)
                .subscribeOn(RxSchedulers.computationScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(UpdateAvailablePredicate)
                .onErrorComplete()
                .subscribe(Consumer<Any> { v ->
                            val autoUpdateInfo = v as AutoUpdateInfo

                            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                            val resources = context.resources

                            val builder = ENNotificationsBuilder(context)
                            val viewIntent = Intent(Intent.ACTION_VIEW).setData(autoUpdateInfo.downloadUri)
                            builder.setIntent(viewIntent)
                            // The app's own label is substituted into the cmn_new_update text to
                            // form the title.
                            val title = String.format(resources.getString(R.string.cmn_new_update), resources.getString(context.applicationInfo.labelRes))
                            val notification = builder.setContentTitle(title)
                                    .setContentText(resources.getString(R.string.cmn_start_download))
                                    .build()
                            // The fixed id 101 makes a later update notification replace an
                            // earlier one, not stack beside it.
                            notificationManager.notify(101, notification)
                        }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION)
    }

    /**
     * Casts each emitted value to AutoUpdateInfo and passes it only when updateFound is true.
     */
    internal object UpdateAvailablePredicate : Predicate<Any> {
        override fun test(v: Any): Boolean {
            val autoUpdateInfo = v as AutoUpdateInfo
            return autoUpdateInfo.updateFound
        }
    }
}
