/*
 * Caches PaywallInfo as JSON in a per-user file and refreshes it from the server. refresh posts
 * the free-trial update, and saveConfig stores the reply and stamps the account's paywall update
 * time. loadInfo reads that file and falls back to the bundled sn_config.json asset when the file
 * is missing or cannot be parsed. Read, write and network errors are swallowed, so callers see
 * only null or an unchanged file.
 */
package com.obnevio.supernote.paywall.apiservice

import app.network.ApiClient
import com.evernote.Evernote
import com.evernote.util.ServiceLocator
import com.google.gson.Gson
import com.obnevio.supernote.paywall.model.PaywallInfo
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter

class PaywallConfigStore {

    companion object {
        /**
         * A single shared instance; getInstance and getDefaultInstance both return it.
         */
        private val instance = PaywallConfigStore()

        /**
         * Evaluated once, when the companion object is first initialized, from the account current
         * at that moment.
         */
        private val configPath = "${ServiceLocator.file().evernoteDataPath}/sn_config_${ServiceLocator.accountManager().getAccount().userId}"

        fun getInstance() = instance

        fun getDefaultInstance(): PaywallConfigStore = getInstance()
    }

    private fun saveConfig(paywallInfo: PaywallInfo) {
        val cacheFile = File(configPath)
        if (!cacheFile.exists()) {
            cacheFile.createNewFile()
        }
        // Only a write that completes without an exception updates paywallInfoUpdateTime.
        runCatching {
            val bw = BufferedWriter(OutputStreamWriter(FileOutputStream(cacheFile)))
            bw.use { bufferWriter ->
                bufferWriter.write(Gson().toJson(paywallInfo))
                bufferWriter.flush()
            }
        }.onSuccess {
            ServiceLocator.accountManager().getAccount().syncStatus.paywallInfoUpdateTime.set(System.currentTimeMillis())
        }
    }

    private fun parseInfo(inputStream: InputStream): PaywallInfo? {
        return runCatching {
            val br = BufferedReader(InputStreamReader(inputStream))
            val stringBuilder = StringBuilder()
            br.forEachLine {
                stringBuilder.append(it)
            }
            // Lines are joined without separators, which keeps JSON valid; Gson yields null for an
            // empty file, which triggers the asset fallback.
            Gson().fromJson(stringBuilder.toString(), PaywallInfo::class.java)
        }.getOrNull()
    }

    fun loadInfo(): PaywallInfo? {
        val file = File(configPath)
        var paywallInfo = if (file.exists()) parseInfo(FileInputStream(file)) else null
        if (paywallInfo == null) {
            // runCatching covers assets.open failing, for example if the asset is absent;
            // parseInfo already covers bad content.
            paywallInfo = runCatching {
                parseInfo(Evernote.getAppContext().resources.assets.open("sn_config.json"))
            }.getOrNull()
        }
        return paywallInfo
    }

    fun refresh(callbackRunnable: () -> Unit) {
        val account = ServiceLocator.accountManager().getAccount()
        // retrofit!! throws on the caller's thread if ApiClient has no Retrofit instance yet.
        val apiClient = ApiClient.getInstance().retrofit!!.create(PaywallApi::class.java)

        // A null token is sent as "". doFinally runs the callback after success, error or
        // disposal, so the caller is notified whether or not anything was saved.
        apiClient.updateUserFreeTrial(account.accountInfo().authToken ?: "")
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .doFinally(CallbackRunnable(callbackRunnable))
            .subscribe(
                { info -> saveConfig(info) },
                IgnoreErrorConsumer,
                io.reactivex.internal.functions.Functions.EMPTY_ACTION,
                io.reactivex.internal.functions.Functions.emptyConsumer()
            )
    }
}
