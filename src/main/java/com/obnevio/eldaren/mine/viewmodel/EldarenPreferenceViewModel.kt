/*
 * Reads, enables and disables the export-to-note setting through the repository, running each call
 * via the inherited performRequest with success and failure callbacks. exportConfigLiveData holds
 * the loaded config, and a successful open or close flips its isExportYxNote flag in place. That
 * flip only works after loadExportToYXNoteConfig has stored a value. A failed open is inspected,
 * and only status 5009 or 5010 with an ExportErrorModel body reaches exportErrorLiveData as a
 * (code, model) pair.
 */
package com.obnevio.eldaren.mine.viewmodel

import androidx.lifecycle.MutableLiveData
import com.obnevio.eldaren.bean.ResponseJson
import com.obnevio.eldaren.export.model.ExportErrorModel
import com.obnevio.eldaren.mine.bean.ExportToYXNoteConfigInfo
import com.obnevio.eldaren.mine.repository.EldarenPreferenceRepository

class EldarenPreferenceViewModel : BaseUniversalViewModel() {

    val exportConfigLiveData = MutableLiveData<ExportToYXNoteConfigInfo>()

    private var errorLiveData = MutableLiveData<Pair<Int, ExportErrorModel>>()
    /**
     * The getter returns the private instance, so observers of this property receive every pair
     * that handleExportError posts.
     */
    val exportErrorLiveData: MutableLiveData<Pair<Int, ExportErrorModel>>
        get() = errorLiveData

    private val repository by lazy { EldarenPreferenceRepository() }

    /**
     * 关闭导出到笔记
     * @param callBack (Boolean)->Unit，true: 成功  false: 失败
     */
    fun closeExportToYXNoteConfig(callBack: ((Boolean) -> Unit)?) {
        // On failure this only reports false; unlike the open path, it never posts to the error
        // live data.
        performRequest(actionFlow = { repository.closeExportToYXNoteConfig() }, callbackSuccess = {
            setExportYxNoteFlag(false)
            callBack?.invoke(true)
        }, callbackFailed = { callBack?.invoke(false) })
    }

    /**
     * 查询导出至记事本的配置信息
     */
    fun loadExportToYXNoteConfig() {
        // Replaces the stored config with the response body; later open and close calls edit this
        // same object.
        performRequest(actionFlow = { repository.requestExportToYXNoteConfig() }, callbackSuccess = {
            exportConfigLiveData.postValue(it.data)
        })
    }

    /**
     * 开启导出到笔记
     * @param callBack (Boolean)->Unit，true: 成功  false: 失败
     */
    fun openExportToYXNoteConfig(callBack: ((Boolean) -> Unit)?) {
        performRequest(actionFlow = { repository.openExportToYXNoteConfig() },
            callbackSuccess = {
                setExportYxNoteFlag(true)
                callBack?.invoke(true)
            }, callbackFailed = {
                callBack?.invoke(false)
                handleExportError(it)
            })
    }

    /**
     * Any other response shape, non-ExportErrorModel body, or other or null status code is dropped
     * without posting anything.
     */
    private fun handleExportError(response: Any?) {
        if (response is ResponseJson<*>) {
            if (response.data is ExportErrorModel) {
                val data = response.data as ExportErrorModel
                val code: Int? = response.status?.code
                if (code == 5009 || code == 5010) {
                    errorLiveData.postValue(Pair(code, data))
                }
            }
        }
    }

    private fun setExportYxNoteFlag(exportYxNote: Boolean) {
        // Mutates the current object without setting or posting, so observers are not notified;
        // before any config loads the value is null and this does nothing.
        exportConfigLiveData.value?.isExportYxNote = exportYxNote
    }
}
