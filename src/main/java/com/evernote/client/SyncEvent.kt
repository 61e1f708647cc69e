/*
 * Models the events a sync run reports as one sealed hierarchy, each subclass carrying the data
 * for one kind of event and turning it into an Android Intent whose action and extras receivers
 * read. Events that implement ProgressSource also build a ProgressNotification once, in a property
 * initializer at construction, from their index and count or USN values and from localized strings
 * read through the application context held by the base class. buildIntent may return null, as two
 * subclasses do, so callers must handle a missing Intent. Only SyncDone and SyncError pass true
 * for broadcast; every other subclass keeps the default false.
 */
package com.evernote.client

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.text.format.DateUtils
import com.evernote.Evernote
import com.evernote.ui.helper.ProgressNotification
import com.evernote.ui.helper.ScreenUtils
import com.obnevio.eldaren.R
import tiers.ServiceLevel

/**
 * Every subclass is nested here, so a when over SyncEvent can be exhaustive. Each subclass
 * overrides account with its own property, some non-null and some nullable; the base constructor
 * receives the same value but never reads it.
 */
sealed class SyncEvent(
        open val account: AbstractAccount?,
        val broadcast: Boolean = false
) {
    /**
     * Builds a fresh Intent on each call from the event's fields; a null result means the event
     * has no Intent form.
     */
    abstract fun buildIntent(): Intent?
    protected val context: Context = Evernote.getAppContext()

    /**
     * Reports one resource upload step; it has no progress notification, only an Intent.
     */
    data class ResourceUploaded(
            override val account: AbstractAccount?,
            val resGuid: String,
            val noteGuid: String,
            val isLinked: Boolean,
            val hash: String,
            val uploadStatus: Int
    ) : SyncEvent(account) {
        override fun buildIntent(): Intent? {
            // uploadStatus 0 selects the uploading action; any other value, negative ones
            // included, selects the uploaded action.
            val action = if (uploadStatus == 0)
                "com.obnevio.action.ACTION_RESOURCE_UPLOADING"
            else
                "com.obnevio.action.ACTION_RESOURCE_UPLOADED"
            // is_linked_flag is sent as 1 or 0 rather than as a Boolean, so receivers must read it
            // as an Int.
            return Intent(action)
                    .putExtra("note_guid", noteGuid)
                    .putExtra("guid", resGuid)
                    .putExtra("hash", hash)
                    .putExtra("is_linked_flag", if (isLinked) 1 else 0)
        }
    }

    /**
     * Reports that a chunk of sync data up to usn has been processed, with startUsn and maxUsn
     * bounding the run.
     */
    data class ChunkDone(
            override val account: AbstractAccount,
            val usn: Int,
            val startUsn: Int,
            val maxUsn: Int,
            val notebookName: String?,
            val linkedNotebookGuid: String?,
            val business: Boolean) : SyncEvent(account), ProgressSource {

        /**
         * Base-class initializers, including context, run before this subclass initializer, so
         * context is ready here. Because progress is declared in the class body, it is left out of
         * the data class equals, hashCode and copy parameters; copy builds it again.
         */
        override val progress: ProgressNotification = run {
            // A business sync always uses the business status text and ignores notebookName;
            // otherwise a non-blank name is formatted into sync_status together with the
            // downloading-headers text, and a null or blank name falls back to that text alone.
            val status = if (business) {
                context.getString(R.string.business_sync_status)
            } else if (notebookName != null && notebookName.isNotBlank()) {
                context.getString(R.string.sync_status, context.getString(R.string.downloading_headers), notebookName)
            } else {
                context.getString(R.string.downloading_headers)
            }
            // The percentage comes from usn, the USN reached. A value of -1 means unknown, and the
            // maxUsn > 0 check prevents division by zero. Integer division truncates: usn 250
            // and maxUsn 1000 give 25, and 999 of 1000 gives 99. usn * 100 overflows Int once
            // usn is above 21474836.
            if (usn != -1 && maxUsn > 0) {
                ProgressNotification(account, usn * 100 / maxUsn, message = status)
            } else {
                ProgressNotification(account, message = status)
            }
        }

        /**
         * Numeric and business extras are always put; the two nullable strings are put only when
         * present, so receivers see a missing key rather than a null value.
         */
        override fun buildIntent(): Intent? {
            val intent = Intent("com.obnevio.action.CHUNK_DONE")
                    .putExtra("usn", usn)
                    .putExtra("start_usn", startUsn)
                    .putExtra("max_usn", maxUsn)
                    .putExtra("is_business", business)
            notebookName?.let {
                intent.putExtra("notebook_name", it)
            }
            linkedNotebookGuid?.let {
                intent.putExtra("linked_notebook_guid", it)
            }
            return intent
        }

    }

    /**
     * Mirrors ChunkDone for the start of a chunk, but has no usn of its own, so the reported
     * percentage comes from startUsn.
     */
    data class ChunkStarted(
            override val account: AbstractAccount,
            val startUsn: Int,
            val maxUsn: Int,
            val notebookName: String?,
            val linkedNotebookGuid: String?,
            val business: Boolean
    ) : SyncEvent(account), ProgressSource {

        override val progress: ProgressNotification = run {
            val status = when {
                business -> context.getString(R.string.business_sync_status)
                notebookName != null && notebookName.isNotBlank() -> context.getString(
                        R.string.sync_status, context.getString(R.string.downloading_headers), notebookName)
                else -> context.getString(R.string.downloading_headers)
            }

            // Same guard as ChunkDone: startUsn 200 with maxUsn 800 gives 25, while a startUsn of
            // -1 or a maxUsn of 0 or below builds a notification with no percentage.
            if (startUsn != -1 && maxUsn > 0) {
                ProgressNotification(account, startUsn * 100 / maxUsn, message = status)
            } else {
                ProgressNotification(account, message = status)
            }
        }

        /**
         * Unlike ChunkDone, no usn extra is put.
         */
        override fun buildIntent(): Intent? {
            val intent = Intent("com.obnevio.action.CHUNK_STARTED")
                    .putExtra("start_usn", startUsn)
                    .putExtra("max_usn", maxUsn)
                    .putExtra("is_business", business)
            notebookName?.let {
                intent.putExtra("notebook_name", it)
            }
            linkedNotebookGuid?.let {
                intent.putExtra("linked_notebook_guid", it)
            }
            return intent
        }
    }

    /**
     * Sends the new GUID under guid and the one it replaced under old_guid. It is the only
     * subclass here that implements WorkspaceEvent.
     */
    data class WorkspaceUploaded(
            override val account: AbstractAccount,
            val oldGuid: String,
            val newGuid: String
    ) : SyncEvent(account), WorkspaceEvent {
        override fun buildIntent(): Intent? {
            return Intent("com.obnevio.action.WORKSPACE_UPLOADED")
                    .putExtra("guid", newGuid)
                    .putExtra("old_guid", oldGuid)
        }
    }

    /**
     * Reports one tag upload within a batch of count tags, index being the position reached.
     */
    data class TagUploaded(
            override val account: AbstractAccount?,
            val guid: String,
            val name: String,
            val usn: Int,
            val index: Int,
            val count: Int
    ) : SyncEvent(account), ProgressSource {

        override val progress: ProgressNotification = run {
            if (index != -1 && count > 2) { //no progress is shown for two tags or fewer
                // index 3 of count 10 gives 30; index equal to count gives 100, which switches to
                // the all-tags-uploaded text, and an index above count reaches that branch too.
                val progress = index * 100 / count
                if (progress >= 100) {
                    ProgressNotification(account, progress, message = context.getString(R.string.tags_uploaded))
                } else {
                    ProgressNotification(account, progress, message = context.getString(R.string.uploading_tags, name))
                }
            } else {
                // With index -1 or a count of two or fewer, the notification has no percentage but
                // still names the current tag.
                ProgressNotification(account, message = context.getString(R.string.uploading_tags, name))
            }
        }

        override fun buildIntent(): Intent? {
            // All extras are always put, including index and count when they are -1 or small.
            return Intent("com.obnevio.action.TAG_UPLOADED")
                    .putExtra("guid", guid)
                    .putExtra("name", name)
                    .putExtra("usn", usn)
                    .putExtra("index", index)
                    .putExtra("count", count)
        }
    }

    /**
     * Reports one note sent to the server; the same event also covers deletions, chosen by active.
     */
    data class NoteUploaded(
            override val account: AbstractAccount?,
            val guid: String?,
            val oldGuid: String?,
            val title: String?,
            val usn: Int,
            val index: Int,
            val count: Int,
            val noteType: Int,
            val linkedNotebookGuid: String?,
            val contentClass: String?,
            val hash: String?,
            val editable: Boolean,
            val noteResourcesUpdated: Boolean,
            val active: Boolean,
            val notebookGuid: String?
    ) : SyncEvent(account), ProgressSource {

        override val progress: ProgressNotification = run {
            // Same percentage rule as TagUploaded: index 4 of count 8 gives 50, and index equal to
            // count gives 100 with the all-notes-uploaded text.
            if (index != -1 && count > 2) { //no progress is shown for two notes or fewer
                val progress = index * 100 / count
                if (progress >= 100) {
                    // Completion passes state 2, the same state a successful SyncDone passes; the
                    // in-progress and no-count cases pass state 0.
                    ProgressNotification(account, progress, 2, message = context.getString(R.string.notes_uploaded))
                } else {
                    ProgressNotification(account, progress, 0, message = context.getString(R.string.uploading_notes, title))
                }
            } else {
                ProgressNotification(account, state = 0, message = context.getString(R.string.uploading_notes, title))
            }
        }

        override fun buildIntent(): Intent? {
            // active true gives the uploaded action and false the deleted action, with identical
            // extras. The nullable strings are put as they are, so their keys are present even
            // when the value is null.
            return Intent(if (active) "com.obnevio.action.NOTE_UPLOADED" else "com.obnevio.action.NOTE_DELETED")
                    .putExtra("guid", guid)
                    .putExtra("old_guid", oldGuid)
                    .putExtra("title", title)
                    .putExtra("usn", usn)
                    .putExtra("index", index)
                    .putExtra("count", count)
                    .putExtra("note_type", noteType)
                    .putExtra("linked_notebook_guid", linkedNotebookGuid)
                    .putExtra("CONTENT_CLASS", contentClass)
                    .putExtra("hash", hash)
                    .putExtra("is_editable", editable)
                    .putExtra("EXTRA_NOTE_RESOURCES_UPDATED", noteResourcesUpdated)
                    .putExtra("notebook_guid", notebookGuid)
        }
    }

    /**
     * Carries only the account, and its Intent has no extras.
     */
    data class NotebookUpdated(override val account: AbstractAccount) : SyncEvent(account) {
        override fun buildIntent(): Intent? {
            return Intent("com.obnevio.action.NOTEBOOK_UPDATED")
        }
    }

    data class NotebookRenamed(
            override val account: AbstractAccount?,
            val guid: String?,
            val newNotebookName: String?)
        : SyncEvent(account) {
        /**
         * Each extra is put only when non-null, so a rename event may reach receivers with neither
         * the GUID nor the new name.
         */
        override fun buildIntent(): Intent? {
            return Intent("com.obnevio.action.NOTEBOOK_RENAMED").apply {
                guid?.let {
                    putExtra("notebook_guid", it)
                }
                newNotebookName?.let {
                    putExtra("notebook_new_name", it)
                }
            }
        }
    }

    data class NotebookLocalDeleted(
            override val account: AbstractAccount,
            val guid: String
    ) : SyncEvent(account) {
        /**
         * guid is non-null, so notebook_guid is always present.
         */
        override fun buildIntent(): Intent? {
            return Intent("com.obnevio.action.NOTEBOOK_LOCAL_DELETED")
                    .putExtra("notebook_guid", guid)
        }
    }

    /**
     * Sends the new notebook GUID together with the old one, both always present.
     */
    data class NotebookUploaded(
            override val account: AbstractAccount,
            val notebookGuid: String,
            val oldNotebookGuid: String
    ) : SyncEvent(account) {
        override fun buildIntent(): Intent? {
            return Intent("com.obnevio.action.NOTEBOOK_UPLOADED")
                    .putExtra("notebook_guid", notebookGuid)
                    .putExtra("old_notebook_guid", oldNotebookGuid)
        }
    }

    /**
     * buildIntent returns null, so this event produces no Intent, and it has no progress
     * notification either.
     */
    data class LinkedNotebookUpdated(
            override val account: AbstractAccount?,
            val guid: String
    ) : SyncEvent(account) {
        override fun buildIntent(): Intent? {
            return null
        }
    }

    data class ShortcutsUpdated(override val account: AbstractAccount) : SyncEvent(account) {
        override fun buildIntent(): Intent? {
            return Intent("com.obnevio.action.SHORTCUTS_UPDATED")
        }
    }

    /**
     * Reports the content of one note downloaded, with taskType choosing the progress text.
     */
    data class ContentDone(
            override val account: AbstractAccount,
            val guid: String,
            val usn: Int,
            val index: Int,
            val count: Int,
            val title: String?,
            val notebookGuid: String?,
            val notebookName: String?,
            val linkedNotebookGuid: String?,
            val taskType: Int
    ) : SyncEvent(account), ProgressSource {

        override val progress: ProgressNotification = run {
            // count must be positive to avoid division by zero; index -1 or count 0 gives a bare
            // notification with neither percentage nor message.
            if (index != -1 && count > 0) {
                var status: String
                val progress: Int
                // taskType 1 uses the note-text string and 2 the snippets string, both with index
                // * 100 / count, so index 5 of 20 gives 25.
                when(taskType) {
                    1 -> {
                        status = context.getString(R.string.notebook_downloading_text)
                        progress = index * 100 / count
                    }
                    2 -> {
                        status = context.getString(R.string.notebook_downloading_snippets)
                        progress = index * 100 / count
                    }
                    else -> {
                        // Any other task type gets an empty status and progress -1, the same value
                        // SyncDone passes for no percentage.
                        status = ""
                        progress = -1
                    }
                }
                if (notebookName != null && notebookName.isNotBlank()) {
                    // The notebook name wraps whatever status was chosen, the empty one included,
                    // through sync_status.
                    status = String.format(context.getString(R.string.sync_status), status, notebookName)
                }
                ProgressNotification(account, progress, message = status)
            } else {
                ProgressNotification(account)
            }
        }

        override fun buildIntent(): Intent? {
            val intent = Intent("com.obnevio.action.CONTENT_DONE")
                    .putExtra("guid", guid)
                    .putExtra("title", title)
                    .putExtra("usn", usn)
                    .putExtra("index", index)
                    .putExtra("count", count)
            notebookGuid?.let {
                intent.putExtra("notebook_guid", it)
            }
            notebookName?.let {
                intent.putExtra("notebook_name", it)
            }
            linkedNotebookGuid?.let {
                intent.putExtra("linked_notebook_guid", it)
            }
            // Negative task types are not sent, so receivers then see no task_type key.
            if (taskType >= 0) {
                intent.putExtra("task_type", taskType)
            }
            return intent
        }
    }

    /**
     * Reports one attachment downloaded for noteGuid, as the index-th of count.
     */
    data class ResourceDone(
            override val account: AbstractAccount,
            val guid: String,
            val noteGuid: String,
            val usn: Int,
            val index: Int,
            val count: Int,
            val notebookName: String?,
            val notebookGuid: String?,
            val linkedNotebookGuid: String?
    ) : SyncEvent(account), ProgressSource {

        override val progress: ProgressNotification = run {
            // The attachments text is set before the guard, so even without a valid count the
            // notification carries a message, unlike ContentDone and RecoDone.
            var status = context.getString(R.string.notebook_downloading_attachments)
            if (index != -1 && count > 0) {
                if (notebookName != null && notebookName.isNotBlank()) {
                    status = context.getString(R.string.sync_status, status, notebookName)
                }
                // index 1 of count 4 gives 25; the notebook name is added only on this valid-count
                // path.
                ProgressNotification(account, index * 100 / count, message = status)
            } else {
                ProgressNotification(account, message = status)
            }
        }

        override fun buildIntent(): Intent? {
            // Only the three nullable strings are optional; guid, note_guid and the numbers are
            // always put.
            val intent = Intent("com.obnevio.action.RESOURCE_DONE")
                    .putExtra("guid", guid)
                    .putExtra("note_guid", noteGuid)
                    .putExtra("usn", usn)
                    .putExtra("index", index)
                    .putExtra("count", count)
            notebookName?.let {
                intent.putExtra("notebook_name", it)
            }
            notebookGuid?.let {
                intent.putExtra("notebook_guid", it)
            }
            linkedNotebookGuid?.let {
                intent.putExtra("linked_notebook_guid", it)
            }
            return intent
        }
    }

    /**
     * Reports one recognition item downloaded for noteGuid, as the index-th of count.
     */
    data class RecoDone(
            override val account: AbstractAccount,
            val guid: String,
            val noteGuid: String,
            val index: Int,
            val count: Int,
            val notebookName: String?,
            val linkedNotebookGuid: String?
    ) : SyncEvent(account), ProgressSource {

        override val progress: ProgressNotification = run {
            if (index != -1 && count > 0) {
                var status = context.getString(R.string.notebook_downloading_reco)
                if (notebookName != null && notebookName.isNotBlank()) {
                    status = context.getString(R.string.sync_status, status, notebookName)
                }
                ProgressNotification(account, index * 100 / count, message = status)
            } else {
                // An invalid index or count gives a notification with no message and no
                // percentage.
                ProgressNotification(account)
            }
        }

        override fun buildIntent(): Intent? {
            // notebook_name is put even when null here, whereas the other download events skip a
            // null name.
            val intent = Intent("com.obnevio.action.RECO_DONE")
                    .putExtra("guid", guid)
                    .putExtra("note_guid", noteGuid)
                    .putExtra("index", index)
                    .putExtra("count", count)
                    .putExtra("notebook_name", notebookName)
            linkedNotebookGuid?.let {
                intent.putExtra("linked_notebook_guid", it)
            }
            return intent
        }
    }

    /**
     * Reports progress through count location items.
     */
    data class PlaceDone(
            override val account: AbstractAccount?,
            val index: Int,
            val count: Int
    ) : SyncEvent(account), ProgressSource {

        override val progress: ProgressNotification = run {
            // Inverted form of the usual guard: index -1 or a count of zero or less yields a bare
            // notification, and otherwise index 2 of 8 gives 25 with the location text.
            if (index == -1 || count <= 0) {
                ProgressNotification(account)
            } else {
                ProgressNotification(account, index * 100 / count,
                        message = context.getString(R.string.downloading_location))
            }
        }

        override fun buildIntent(): Intent? {
            return Intent("com.obnevio.action.PLACE_DONE")
                    .putExtra("index", index)
                    .putExtra("count", count)
        }
    }

    data class MetadataDone(
            override val account: AbstractAccount?,
            val firstSync: Boolean
    ) : SyncEvent(account), ProgressSource {

        /**
         * Built eagerly with no percentage; firstSync picks between the first-sync-complete and
         * headers-downloaded texts.
         */
        override val progress = ProgressNotification(account,
                message = context.getString(if (firstSync) R.string.sync_meta_complete else R.string.headers_downloaded))

        override fun buildIntent(): Intent? {
            return Intent("com.obnevio.action.METADATA_DONE")
                    .putExtra("is_first_sync", firstSync)
        }
    }

    /**
     * Marks the end of an account's sync; buildIntent returns null, so it produces no Intent.
     */
    data class AccountSyncCompleted(
            override val account: AbstractAccount
    ) : SyncEvent(account) {
        override fun buildIntent(): Intent? {
            return null
        }
    }

    /**
     * Final event of a completed or cancelled sync run; it passes broadcast true to the base
     * class.
     */
    data class SyncDone(
            override val account: AbstractAccount,
            val usn: Int,
            val success: Boolean,
            val syncType: SyncService.SyncMode?,
            val timeFinished: Long,
            val hasOfflineSearchableChanges: Boolean,
            val lowMemory: Boolean,
            val emptyTrashCount: Int //-1 if n/a
    ) : SyncEvent(account, true), ProgressSource {

        override val progress: ProgressNotification = run {
            if (success) {
                // The date uses an abbreviated month without the year and the time is abbreviated,
                // both formatted for the device locale from timeFinished in epoch milliseconds.
                val date = DateUtils.formatDateTime(context, timeFinished, DateUtils.FORMAT_ABBREV_MONTH or DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_NO_YEAR)
                val time = DateUtils.formatDateTime(context, timeFinished, DateUtils.FORMAT_SHOW_TIME or DateUtils.FORMAT_ABBREV_TIME)
                val message = String.format(context.getString(R.string.last_sync_completed), date, time)
                // Success passes progress -1, state 2 and the lowMemory flag, with the
                // last-sync-completed text built from the date and time.
                ProgressNotification(account, -1, 2, lowMemory, message)
            } else {
                // A false success is reported with the cancelled text and state 3, while errors
                // use SyncError with state 1.
                ProgressNotification(account, -1, 3, lowMemory, context.getString(R.string.sync_cancelled))
            }
        }

        override fun buildIntent(): Intent? {
            val intent = Intent("com.obnevio.action.SYNC_DONE")
                    .putExtra("usn", usn)
                    .putExtra("time_finished", timeFinished)
                    .putExtra("success", success)
                    .putExtra("EXTRA_SYNC_OFFLINE_SEARCHABLE_CHANGES", hasOfflineSearchableChanges)
                    .putExtra("EXTRA_LOW_MEMORY", lowMemory)
            // The mode travels as its enum ordinal, so receivers map it back by position;
            // reordering the SyncService.SyncMode constants changes what sent values mean.
            if (syncType != null) {
                intent.putExtra("sync_type", syncType.ordinal)
            }
            // emptyTrashCount -1 marks not applicable, and any negative value leaves the extra
            // out.
            if (emptyTrashCount >= 0) {
                intent.putExtra("EXTRA_EMPTY_TRASH_COUNT", emptyTrashCount)
            }
            return intent
        }
    }

    data class SyncStarted(override val account: AbstractAccount?) : SyncEvent(account), ProgressSource {

        /**
         * No percentage, only the sync-started text.
         */
        override val progress = ProgressNotification(account, message = context.getString(R.string.sync_started))

        override fun buildIntent(): Intent? {
            return Intent("com.obnevio.action.SYNC_STARTED")
        }
    }

    data class SyncError @JvmOverloads constructor(
            override val account: AbstractAccount,
            val message: String? = null,
            val type: String? = null,
            val timeFinished: Long = System.currentTimeMillis(),
            val hasOfflineSearchableChanges: Boolean = false,
            val lowMemory: Boolean = false,
            val source: String? = null,
            val emptyTrashCount: Int = -1,
            val linkedNotebookGuid: String? = null
    ) : SyncEvent(account, true), ProgressSource {

        override val progress: ProgressNotification = run {
            // The error part of the text is the no-network string when offline, and otherwise
            // the supplied message, or empty when there is none.
            val errorMessage: CharSequence = if (ScreenUtils.isNetworkUnreachable(context)) context.getString(R.string.no_network) else message ?: ""

            // Same date and time formatting as SyncDone, applied to timeFinished.
            val date = DateUtils.formatDateTime(context, timeFinished, DateUtils.FORMAT_ABBREV_MONTH or DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_NO_YEAR)
            val time = DateUtils.formatDateTime(context, timeFinished, DateUtils.FORMAT_SHOW_TIME or DateUtils.FORMAT_ABBREV_TIME)

            // A message of only whitespace counts as none: "   " has trimmed length 0 and takes
            // the without-error format, which carries just date and time.
            val fullErrorMessage = if (errorMessage.isEmpty() || TextUtils.getTrimmedLength(errorMessage) == 0) {
                String.format(context.getString(R.string.last_sync_failed_without_error), date, time)
            } else {
                String.format(context.getString(R.string.last_sync_failed_with_error), date, time, errorMessage)
            }
            // Errors pass state 1 and no percentage, along with the lowMemory flag.
            ProgressNotification(account, state = 1, lowMemory = lowMemory, message = fullErrorMessage)
        }

        override fun buildIntent(): Intent? {
            // The message extra is the raw argument, not the no-network text the notification may
            // show.
            val intent = Intent("com.obnevio.action.SYNC_ERROR")
                    .putExtra("time_finished", timeFinished)
                    .putExtra("EXTRA_SYNC_OFFLINE_SEARCHABLE_CHANGES", hasOfflineSearchableChanges)
                    .putExtra("EXTRA_LOW_MEMORY", lowMemory)
            message?.let {
                intent.putExtra("message", it)
            }
            type?.let {
                intent.putExtra("type", it)
            }
            source?.let {
                intent.putExtra("source", it)
            }
            linkedNotebookGuid?.let {
                intent.putExtra("linked_notebook_guid", it)
            }
            // With the default of -1 the empty-trash count is left out.
            if (emptyTrashCount >= 0) {
                intent.putExtra("EXTRA_EMPTY_TRASH_COUNT", emptyTrashCount)
            }
            return intent
        }
    }

    /**
     * Carries only the account, and its Intent has no extras.
     */
    data class LinkedNotebookAdded(override val account: AbstractAccount?) : SyncEvent(account) {
        override fun buildIntent(): Intent? {
            return Intent("com.obnevio.action.ACTION_LINKED_NOTEBOOK_ADDED")
        }
    }

    /**
     * Both levels are sent as their value property, new and old under separate keys.
     */
    data class ServiceLevelChanged(
            override val account: AbstractAccount?,
            val newServiceLevel: ServiceLevel,
            val oldServiceLevel: ServiceLevel
    ) : SyncEvent(account) {
        override fun buildIntent(): Intent? {
            return Intent("com.obnevio.action.ACTION_SERVICE_LEVEL_CHANGED")
                    .putExtra("EXTRA_SERVICE_LEVEL_NEW", newServiceLevel.value)
                    .putExtra("EXTRA_SERVICE_LEVEL_OLD", oldServiceLevel.value)
        }
    }

    /**
     * uploadRatio is sent under the time_taken key, so receivers read it by that name.
     */
    data class QuotaStatus(
            override val account: AbstractAccount?,
            val uploadRatio: Int
    ) : SyncEvent(account) {
        override fun buildIntent(): Intent? {
            return Intent("com.obnevio.action.QUOTA_STATUS")
                    .putExtra("time_taken", uploadRatio)
        }
    }

    /**
     * Its action lies in a different namespace from the other events, with count as its only
     * extra.
     */
    data class SessionLogged(
            override val account: AbstractAccount?,
            val count: Int
    ) : SyncEvent(account) {
        override fun buildIntent(): Intent? {
            return Intent("com.evernote.session.SESSION_LOGGED")
                    .putExtra("EXTRA_SESSION_COUNT_LOGGED", count)
        }
    }

    /**
     * An event about workspaces; workspace lists refresh on it.
     */
    interface WorkspaceEvent

    /**
     * Implemented by the events that report progress; each computes progress once at construction,
     * so it reflects the strings, and for SyncError the network reachability, of that moment.
     */
    interface ProgressSource {
        val progress: ProgressNotification
    }
}
