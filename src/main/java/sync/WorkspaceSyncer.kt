package sync

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import com.evernote.client.AbstractAccount
import com.evernote.client.BusinessSession
import com.evernote.client.DEFAULT_RESTRICTIONS
import com.evernote.client.EvernoteService
import com.evernote.client.NoteStoreClient
import com.evernote.client.SyncEvent
import com.evernote.client.SyncEventManager
import com.evernote.client.SyncService
import com.evernote.database.dao.WorkspaceDao
import com.evernote.provider.NotebookProvider
import com.evernote.util.NotificationUtil
import tiers.ErrorCode
import tiers.UserException
import logging.Logger2
import workspace.WorkspaceRecord

/**
 * Uploads local workspace changes for one account through its business session and reports
 * failures to the user instead of throwing.
 */
internal class WorkspaceSyncer(
    private val account: AbstractAccount,
    private val syncEventSender: SyncEventManager,
    private val syncErrorHandler: NotificationUtil
) {

    /**
     * Per-account locks shared by every syncer, so a sync and a database clear for the same
     * account never run at once.
     */
    companion object AccountLocks {
        @JvmStatic
        fun runSync(
            account: AbstractAccount,
            session: NoteStoreClient,
            context: Context,
            notifyListeners: Int
        ) {
            // Holding the account lock keeps clearDatabase from running mid-sync for the same
            // account.
            synchronized(lockFor(account)) {
                SyncService.performSync(session, context, account, notifyListeners)
            }
        }

        // Account -> Lock Object
        private val locks = LinkedHashMap<AbstractAccount, Any>()
        /**
         * Locks are created on first use and never removed. The map is guarded, so two threads
         * never get different locks for equal accounts.
         */
        fun lockFor(account: AbstractAccount): Any {
            synchronized(locks) {
                var lock = locks[account]
                if (lock == null) {
                    lock = Any()
                    locks[account] = lock
                }
                return lock
            }
        }

        /**
         * Clears the account's DAO cache for the given db while holding the account's lock.
         */
        @JvmStatic
        fun clearDatabase(account: AbstractAccount, db: SQLiteDatabase) {
            synchronized(lockFor(account)) {
                account.daoCache.clear(db)
            }
        }
    }

    private val database: SQLiteDatabase = account.getDatabase().writableDatabase
    private val workspaceDao: WorkspaceDao = account.workspaceDao()
    private val notebooks: NotebookProvider = account.notebookHelper()
    /**
     * Null when the account has no business. Create and update then do nothing and return null.
     */
    private val businessSession: BusinessSession? = EvernoteService.getSession(account).businessSession

    /**
     * Upload failures are caught inside uploadWorkspace, so they do not end the subscription.
     */
    fun subscribeToChanges() {
        workspaceDao
            // get and observe changes to the workspace table
            .observeAll()
            // on every change ...
            .subscribe { permission: WorkspaceRecord ->
                // ... upload
                uploadWorkspace(permission)
            }
    }

    /**
     * Looks up the local workspace with the given guid and uploads it.
     *
     * @param workspaceGuid GUID referring to a local workspace
     * @return The workspace that was just synced, or null if none was found or the upload failed
     */
    fun syncByGuid(workspaceGuid: String): WorkspaceRecord? {
        return workspaceDao
            // get the workspace by guid
            .byGuid(workspaceGuid)
            .get()
            // upload the workspace
            ?.let { uploadWorkspace(it) }
    }

    /**
     * Creates the given workspace if its update sequence number is not positive. Otherwise, it
     * will be updated. Failures are reported to the user.
     *
     * @return the WorkspaceRecord potentially with server provided modifications applied.
     */
    private fun uploadWorkspace(permission: WorkspaceRecord): WorkspaceRecord? {
        var uploadedPermission: WorkspaceRecord? = null

        try {
            // A non-positive update sequence number means the server has never seen this
            // workspace, so it is created rather than updated.
            uploadedPermission =
                if (permission.updateSequenceNum <= 0) createWorkspace(permission)
                else updateWorkspace(permission)
        } catch (e: Exception) {
            // Any exception is reported to the user and null is returned, so the sync goes on.
            if (Logger2.isLoggable(Log.ERROR, null)) {
                Logger2.log(Log.ERROR, null, e, "Failed to upload workspace!!!! Notifying user and continuing sync...")
            }
            syncErrorHandler.notifyWorkspaceUploadFailure(account, e, permission.guid, permission.name)
        }

        return uploadedPermission
    }

    /**
     * Creates the workspace on the server. Then, within a single transaction, both saves the newly
     * created workspace and updates the reference between the workspace and the backing notebook.
     * Dispatches the "NotebookUploaded" and "WorkspaceUploaded" events, and the
     * "ShortcutsUpdatedEvent" when the backing guid was updated.
     */
    private fun createWorkspace(permission: WorkspaceRecord): WorkspaceRecord? {
        if (businessSession == null) {
            if (Logger2.isLoggable(Log.WARN, null)) {
                Logger2.log(Log.WARN, null, null, "User is not a part of a business. Not creating this workspace!")
            }
            return null
        }

        var didUpdateBackingGuid = false

        // we may take on additional info from the result of creation
        val createdWorkspace = businessSession.createWorkspace(permission.toWorkspace())
        // The server may assign new guids, so the local row is rebuilt from the response and
        // marked clean.
        var createdPermission = WorkspaceRecord(
            createdWorkspace.guid,
            createdWorkspace.contactId,
            createdWorkspace.name,
            createdWorkspace.backingNotebookGuid,
            createdWorkspace.serviceCreated,
            createdWorkspace.serviceUpdated,
            createdWorkspace.userId,
            createdWorkspace.updateSequenceNum,
            createdWorkspace.sharingUpdateCounter,
            isDirty = false,
            descriptionText = createdWorkspace.descriptionText,
            workspaceType = createdWorkspace.workspaceType
        )

        // The save and the notebook guid update must both land or neither, else the workspace and
        // its notebook would point at different guids.
        database.beginTransaction()

        // The old local guid is passed along since the server may have assigned a different one.
        try {
            // save this local instance
            workspaceDao
                .save(
                    workspace = createdPermission,
                    flagLocalChanges = false,
                    previousGuid = permission.guid,
                    transactionOpen = true
                )
                .execute()

            // update the backing guid of the backing notebook by its local guid reference
            didUpdateBackingGuid = notebooks.updateBackingGuid(
                // current guid
                permission.backingNotebookGuid,
                // the server assigned guid
                createdPermission.backingNotebookGuid
            )

            // Reached only without an exception; otherwise endTransaction rolls back both writes.
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }

        // Events are sent only after the transaction ends, so listeners see committed data.
        if (didUpdateBackingGuid) {
            syncEventSender.dispatchEvent(SyncEvent.ShortcutsUpdated(account))
        }

        // Both backing guids must be present. A missing one throws after the commit, and
        // uploadWorkspace reports it as an upload failure.
        requireNotNull(createdPermission.backingNotebookGuid).also { backingNotebookGuid ->
            syncEventSender.dispatchEvent(
                SyncEvent.NotebookUploaded(
                    account,
                    backingNotebookGuid,
                    requireNotNull(permission.backingNotebookGuid)
                )
            )
        }

        syncEventSender.dispatchEvent(
            SyncEvent.WorkspaceUploaded(
                account,
                permission.guid,
                createdPermission.guid
            )
        )

        return createdPermission
    }

    /**
     * Updates the workspace on the server, leaving out the fields that the restrictions do not
     * allow to change, and saves the remote response into the DB. If a restricted field of the
     * response differs from the local one, a permission error is reported.
     *
     * @return the updated version of the workspace as returned by the server.
     */
    private fun updateWorkspace(permission: WorkspaceRecord): WorkspaceRecord? {
        if (businessSession == null) {
            if (Logger2.isLoggable(Log.WARN, null)) {
                Logger2.log(Log.WARN, null, null, "User is not a part of a business. Not creating this workspace!")
            }
            return null
        }

        // Without restrictions on the workspace, the defaults decide which fields may change.
        val restrictions = permission.restrictions ?: DEFAULT_RESTRICTIONS
        val theWorkspace = permission.toWorkspace()

        // Restricted fields are sent as null so the request leaves them out.
        if (restrictions.isNoUpdateName) {
            theWorkspace.name = null
        }
        if (restrictions.isNoUpdateDescription) {
            theWorkspace.descriptionText = null
        }
        if (restrictions.isNoUpdateType) {
            theWorkspace.workspaceType = null
        }

        val updatedWorkspace = businessSession.updateWorkspace(theWorkspace)
        val uploaded = WorkspaceRecord(
            updatedWorkspace.guid,
            updatedWorkspace.contactId,
            updatedWorkspace.name,
            updatedWorkspace.backingNotebookGuid,
            updatedWorkspace.serviceCreated,
            updatedWorkspace.serviceUpdated,
            updatedWorkspace.userId,
            updatedWorkspace.updateSequenceNum,
            updatedWorkspace.sharingUpdateCounter,
            isDirty = false,
            descriptionText = updatedWorkspace.descriptionText,
            workspaceType = updatedWorkspace.workspaceType
        )

        // The server response is saved even when it overrides restricted local fields, so the
        // local copy matches the server.
        workspaceDao.save(uploaded, false).execute()
        // A restricted field that differs from the local value means the local edit was not
        // accepted. The user is told of a permission error, but the server result is still
        // returned.
        if (restrictions.isNoUpdateName && uploaded.name != permission.name ||
            restrictions.isNoUpdateDescription && uploaded.descriptionText != permission.descriptionText ||
            restrictions.isNoUpdateType && uploaded.workspaceType != permission.workspaceType) {
            if (Logger2.isLoggable(Log.ERROR, null)) {
                Logger2.log(Log.ERROR, null, null, "Not allowed to publish workspace changes")
            }
            syncErrorHandler.notifyWorkspaceUploadFailure(account, UserException(ErrorCode.PERMISSION_DENIED), permission.guid, permission.name)
        }

        return uploaded
    }
}
