package com.obnevio.eldaren.appwidget

import app.util.AppUtils
import android.content.Intent
import android.widget.RemoteViewsService
import com.evernote.Evernote

class ReadReminderListWidgetService : RemoteViewsService() {

    /**
     * To be implemented by the derived service to generate appropriate factories for
     * the data.
     */
    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory {
        // The factory gets the application context, not this service, along with the widget's
        // intent.
        AppUtils.logDebug("onGetViewFactory onDataSetChanged()")
        return ReadReminderListRemoteViewsFactory(Evernote.getEvernoteApplicationContext(), intent)
    }
}
