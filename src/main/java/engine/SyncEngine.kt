package engine

/** A sync engine built by CommonUtils.createSyncEngine; captureChanges tells whether it records local changes. */
interface SyncEngine {
    val captureChanges: Boolean
}
