package com.obnevio.velvitra.request

import com.obnevio.retrofit.error.RequestError
import com.obnevio.velvitra.bean.SpaceProto
import network.RequestCallback

/**
 * Told when the notebooks of [space] are fetched for all its data: goes on to its notes' metadata,
 * with [callback] handed on; an error goes to [callback].
 */
class SpaceNoteCallback(
    private val request: VelviTraRequest,
    private val space: SpaceProto,
    private val callback: RequestCallback?
) : RequestCallback {
    override fun onSuccess() {
        VelviTraRequest.requestNotesMetaForAllData(request, space, callback)
    }

    override fun onError(e: RequestError.ApiError) = callback?.onError(e) ?: Unit
}
