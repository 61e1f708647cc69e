package com.obnevio.material.vip.common.sync

import android.content.Intent
import android.util.Log
import com.evernote.Evernote
import com.evernote.android.service.EvernoteJobIntentService
import com.evernote.util.ServiceLocator
import com.google.gson.Gson
import com.obnevio.material.vip.common.bean.MaterialListVersion
import com.obnevio.material.vip.common.bean.PublishMaterialData
import logging.Logger2 as Logger
import material.store.MaterialManager
import materialtype.GroupType
import network.HttpClient
import org.json.JSONObject
import server.ServerConfig

/**
 * Brings one material group (cloud fonts, sharing themes, watermarks...) up to date: asks for the
 * group's published list newer than the stored list version and stores it with its version. A
 * failed fetch ends the job and leaves the stored list as it was.
 */
class MaterialSyncService : EvernoteJobIntentService() {

    override fun onHandleWork(intent: Intent) {
        val groupType = GroupType.entries.firstOrNull { it.getType() == intent.getIntExtra(EXTRA_GROUP_TYPE, -1) } ?: return
        try {
            MaterialManager.initDatabase()
            val param = JSONObject()
            param.put("client", 3)
            param.put("materialType", groupType.getType())
            param.put("version", MaterialManager.getMaterialListVersion(groupType))
            val request = HttpClient.getInstance().post().apply {
                addHeader("auth", ServiceLocator.accountManager().account.info().getYXBJToken() ?: "")
                jsonBody(param.toString())
                url("${ServerConfig.getBaseUrl()}/third/official-material-service/material/getPublishedMaterial")
            }
            val body = request.execute()?.body() ?: return
            val string = body.string()
            val data = Gson().fromJson(string, PublishMaterialData::class.java) ?: return
            val version = MaterialListVersion()
            version.type = groupType.getType()
            version.version = JSONObject(string).optString("version")
            // insertMaterials stores nothing, not even the version, for an empty list.
            MaterialManager.insertMaterials(data.material, version)
        } catch (e: Throwable) {
            if (Logger.isLoggable(Log.ERROR, null)) {
                Logger.log(Log.ERROR, null, e, "MaterialSyncService sync ${groupType.name} failed: ${e.message}")
            }
        }
    }

    companion object {
        private const val EXTRA_GROUP_TYPE = "material_group_type"

        /** Queues a sync of the given material group. */
        @JvmStatic
        fun startSync(groupType: GroupType) {
            val intent = Intent(Evernote.getAppContext(), MaterialSyncService::class.java)
            intent.putExtra(EXTRA_GROUP_TYPE, groupType.getType())
            enqueueWork(MaterialSyncService::class.java, intent)
        }
    }
}
