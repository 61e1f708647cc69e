/*
 * Sends one transcription request for a material. It first notifies the StartCallback, then builds
 * a JSON body with materialId (an empty string if null) and the account's shardId.
 * translateMaterial is subscribed on the IO scheduler and observed on the main thread, so
 * TranslateConsumer and ErrorConsumer run on the UI thread.
 */
package com.obnevio.audiotranscribe.controller

import com.evernote.util.ServiceLocator
import com.google.gson.JsonObject
import com.obnevio.library.bean.Material
import com.obnevio.library.http.LibraryServiceProvider
import app.dispatch.ResponseCallback
import dispatch.StartCallback
import io.reactivex.android.schedulers.AndroidSchedulers
import connectivity.UserAgentProvider

internal class SubmitRunnable(private val controller: MaterialTranscribeController,
                              val startCallback: StartCallback?,
                              val material: Material,
                              val resultCallback: ResponseCallback) : Runnable {

    override fun run() {
        startCallback?.onStart()

        val materialId = material.materialId
        val params = JsonObject()
        params.addProperty("materialId", materialId ?: "")
        val userInfo = ServiceLocator.accountManager().account.info()
        params.addProperty("shardId", userInfo.shardId)

        val api = LibraryServiceProvider.getService()

        // The shardId path argument falls back to an empty string, while the body property above
        // is added as given.
        api.translateMaterial(ServiceLocator.accountManager().account.info().shardId ?: "", UserAgentProvider.getUserAgent(), params)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(TranslateConsumer(material, resultCallback),
                        ErrorConsumer(resultCallback))
    }
}
