package syncengine

import engine.BusinessEngine
import engine.SyncEngine

/** Sync engine that hands conflicts to its business engine. */
class WrappedSyncEngine(val businessEngine: BusinessEngine, override val captureChanges: Boolean) : SyncEngine
