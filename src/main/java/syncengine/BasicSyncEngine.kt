package syncengine

import engine.SyncEngine

/** Sync engine without a business engine. */
class BasicSyncEngine(override val captureChanges: Boolean) : SyncEngine
