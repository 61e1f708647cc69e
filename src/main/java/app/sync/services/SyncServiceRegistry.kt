package app.sync.services

import com.evernote.android.appindexing.AppIndexingService
import com.evernote.client.DeleteClickListener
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
import com.obnevio.vocabulary.service.VocabularySyncService

object SyncServiceRegistry {
    val serviceIds: Map<Class<*>, Int> = mapOf(
        WebClipperService::class.java to 2147000000,
        EvernoteService::class.java to 2147000001,
        EvernoteWidgetListService::class.java to 2147000003,
        ReminderService::class.java to 2147000004,
        MessageSyncService::class.java to 2147000005,
        DeleteClickListener::class.java to 2147000006,
        SyncService::class.java to 2147000007,
        AppIndexingService::class.java to 2147000008,

        LibrarySyncService::class.java to 2147000010,
        VocabularySyncService::class.java to 2147000012,
        MaterialSyncService::class.java to 2147000013,
        NodeGraphSyncService::class.java to 2147000014,
        EldarenAppWidgetService::class.java to 2147000015,
    )
}
