/*
 * Maps a session string to the result of an updateSpaceNote request. The JSON body carries the
 * space id, notebook name, legacy notebook guid and an updateCount taken from getUsn on the shared
 * VelviTraRequest for that space. The shared instance is created first if none exists.
 */
package com.obnevio.velvitra.request

import com.google.gson.JsonObject
import app.network.ApiClient
import io.reactivex.functions.Function

internal class SpaceNoteSyncFunction(val spaceId: String, val notebookName: String, val legacyNotebookGuid: String) : Function<String, Any> {
    override fun apply(session: String): Any {
        return JsonObject().apply {
            addProperty("spaceId", spaceId)
            addProperty("notebookName", notebookName)
            addProperty("legacyNotebookGuid", legacyNotebookGuid)
            if (VelviTraRequest.instance == null) {
                synchronized(VelviTraRequest::class.java) {
                    VelviTraRequest.instance = VelviTraRequest()
                }
            }
            addProperty("updateCount", VelviTraRequest.instance!!.getUsn(spaceId))
        }.run {
            ApiClient.getInstance().createApiService().updateSpaceNote(session, this)
        }
    }
}
