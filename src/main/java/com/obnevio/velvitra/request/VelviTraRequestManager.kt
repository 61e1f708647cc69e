package com.obnevio.velvitra.request

import network.RequestCallback
import xm.SpaceCallback

/** Shared entry for note-level co-space requests; created on first use by its callers. */
class VelviTraRequestManager {

    /**
     * Brings the co-space [spaceId] the note belongs to up to date, then tells [callback], which
     * reads the note's state from the local co-space tables.
     */
    fun checkNote(spaceId: String?, callback: RequestCallback?) {
        VelviTraSyncer.getInstance().syncSingleSpace(spaceId ?: "", object : SpaceCallback {
            override fun onAllSpacesSynced() {
                callback?.onSuccess()
            }
        })
    }

    companion object {
        private var instance: VelviTraRequestManager? = null

        @JvmStatic
        fun getInstance(): VelviTraRequestManager? = instance

        @JvmStatic
        fun setInstance(instance: VelviTraRequestManager) {
            this.instance = instance
        }
    }
}
