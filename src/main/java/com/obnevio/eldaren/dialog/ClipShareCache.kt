/*
 * Reads cached share info for an external clip from a preferences file, with entries keyed per URL
 * and per signed-in user and stored as JSON.
 */
package com.obnevio.eldaren.dialog

import com.evernote.Evernote
import com.evernote.PreferenceHelper
import com.evernote.android.edam.EDAMUtil
import com.evernote.util.ServiceLocator
import com.obnevio.eldaren.util.GsonUtils

/**
 * 按 url 与当前用户缓存的外部剪藏分享信息
 */
object ClipShareCache {
    private val prefs by lazy {
        PreferenceHelper.getPreferencesFile(
                Evernote.getAppContext(), "OutClipSharePerferences")
    }

    private fun buildKey(url: String): String {
        val accountManager = ServiceLocator.accountManager()
        // The URL and the current account's user id are joined with a space, so the same URL gives
        // a different key for each user; the bytes are then hex-encoded into the key.
        val hex: ByteArray = EDAMUtil.stringToBytes(url + " " + accountManager.account.userId)
        return EDAMUtil.bytesToHex(hex)
    }

    fun loadByUrl(url: String): OutClipInfo? {
        val json = prefs.getString(buildKey(url), "") ?: ""
        return try {
            GsonUtils.gson.fromJson(json, OutClipInfo::class.java)
        } catch (e: Exception) {
            null
        }
    }
}
