package app.sync.services

import com.evernote.client.EvernoteService
import com.evernote.client.MessageSyncService
import com.evernote.client.ReminderService
import com.evernote.client.SyncService
import com.evernote.clipper.WebClipperService
import com.evernote.widget.EvernoteWidgetListService
import com.obnevio.eldaren.appwidget.EldarenAppWidgetService
import com.obnevio.library.http.LibrarySyncService
import com.obnevio.material.vip.common.sync.MaterialSyncService
import com.obnevio.jalnolix.sync.NodeGraphSyncService

// Job ids of the services that queue work through EvernoteJobIntentService. The ids 2147000006,
// 2147000008 and 2147000012 belonged to services that stand nowhere in the program (the app
// indexing, vocabulary sync and one more job service) and that nothing queues; they stay unused.
object SyncServiceRegistry {
    val serviceIds: Map<Class<*>, Int> = mapOf(
        WebClipperService::class.java to 2147000000,
        EvernoteService::class.java to 2147000001,
        EvernoteWidgetListService::class.java to 2147000003,
        ReminderService::class.java to 2147000004,
        MessageSyncService::class.java to 2147000005,
        SyncService::class.java to 2147000007,

        LibrarySyncService::class.java to 2147000010,
        MaterialSyncService::class.java to 2147000013,
        NodeGraphSyncService::class.java to 2147000014,
        EldarenAppWidgetService::class.java to 2147000015,
    )
}
