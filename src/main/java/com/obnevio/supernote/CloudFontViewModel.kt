/*
 * Backs a cloud font library screen by loading font groups and the font material list from
 * MaterialManager, publishing them through LiveData and sending analytics events. refreshGroups
 * and updateDownloadState each subscribe once and publish a result on success or error: an
 * "All"-only group list, or an empty font list. Fonts handed to setWaitDownloadFonts stay in
 * view-model state and are flagged as downloading on each later updateDownloadState, so the setter
 * must run before the refresh for the flags to appear. The analytics methods attach a note id that
 * is looked up from the activity's fragments and then cached.
 */
package com.obnevio.supernote

import android.annotation.SuppressLint
import android.app.Application
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import io.reactivex.internal.functions.Functions
import com.evernote.Evernote
import com.evernote.client.tracker.Tracker
import com.evernote.ui.note.CeNoteFragment
import com.evernote.util.StringUtils
import com.obnevio.eldaren.R
import com.obnevio.material.vip.common.bean.CloudFont
import com.obnevio.material.vip.common.bean.GroupInfo
import com.obnevio.material.vip.common.bean.MaterialVip
import logging.Logger2
import tracking.AnalyticsKey
import materialtype.GroupType
import materialtype.MaterialStatus
import material.store.MaterialManager
import io.reactivex.functions.Consumer

class CloudFontViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Each refreshGroups posts the same groupInfos instance, so a list an observer keeps is
     * cleared and refilled by the next refresh.
     */
    val groupLiveData: MutableLiveData<ArrayList<GroupInfo>> by lazy { MutableLiveData() }
    val materialListLiveData: MutableLiveData<List<MaterialVip<CloudFont>>> by lazy { MutableLiveData() }
    val currentMaterialLiveData: MutableLiveData<MaterialVip<CloudFont>> by lazy { MutableLiveData() }
    /**
     * Carries no data; a new Any() is posted after each successful font refresh so observers can
     * redraw.
     */
    val refreshSignalLiveData: MutableLiveData<Any> by lazy { MutableLiveData() }
    private val groupInfos = ArrayList<GroupInfo>()
    private var noteId: String? = null    //  用于埋点
    /**
     * Only setWaitDownloadFonts replaces this list; updateDownloadState reads it without clearing
     * it, so its downloading flags are reapplied on every refresh.
     */
    private val externalWaitDownloadFonts: ArrayList<MaterialVip<CloudFont>> by lazy { arrayListOf() } //  存放需要下载状态的字体列表

    /**
     * The lookup runs only while the cached id is empty and the activity is not finishing; if
     * several CeNoteFragment instances exist, the last one in the list wins. Any exception is
     * swallowed, and "" is returned when no id was found.
     */
    private fun resolveNoteId(activity: FragmentActivity): String {
        if (StringUtils.isEmptyText(noteId) && !activity.isFinishing) {
            runCatching {
                val fragmentManager = activity.supportFragmentManager
                fragmentManager.fragments
                    .forEach { item -> if (item is CeNoteFragment) noteId = item.getNoteGuid() }
            }
        }
        return noteId ?: ""
    }


    /**
     *  根据素材列表id 筛选出对应字体列表
     */
    fun filterByMaterialIds(materialIds: ArrayList<Int>): List<MaterialVip<CloudFont>> {
        val target = arrayListOf<MaterialVip<CloudFont>>()
        val fullList = materialListLiveData.value
        // Works on the last published list. For ids [3, 5] and fonts with ids 1, 3, 5, the result
        // is the fonts with ids 3 and 5 in list order; duplicate ids in the argument do not
        // duplicate results.
        if (fullList == null || fullList.isEmpty()) return target
        if (materialIds.isEmpty()) return arrayListOf()
        fullList.forEach { if (it.id in materialIds) target.add(it) }
        return target
    }

    /**
     *  获取分组列表
     */
    @SuppressLint("CheckResult")
    fun refreshGroups() {
        MaterialManager.loadMaterialGroupInfo(GroupType.CLOUD_FONT, getApplication())
            .subscribe(Consumer { materialGroupData ->
                groupInfos.clear()
                // The synthetic "All" group always comes first, followed by the server groups when
                // any are returned.
                groupInfos.add(createAllGroup())
                materialGroupData.result?.groupInfo?.let {
                    if (it.isEmpty().not())
                    groupInfos.addAll(it)
                }
                groupLiveData.value = groupInfos
            }, Consumer { throwable ->
                groupInfos.clear()
                groupInfos.add(createAllGroup())
                groupLiveData.value = groupInfos
                if (Logger2.isLoggable(4, null)) {
                    Logger2.log(4, null, null, "$TAG Get cloud font group info error msg:${throwable.message}!")
                }
            }, Functions.EMPTY_ACTION, Functions.emptyConsumer())
    }


    /**
     *  更新下载状态
     */
    @SuppressLint("CheckResult")
    fun updateDownloadState() {
        MaterialManager.getMaterialsByType<CloudFont>(GroupType.CLOUD_FONT)
            .subscribe(Consumer {
                // Only fonts whose status equals PRODUCTION or HISTORY are shown; fonts with any
                // other status are dropped.
                val targetList = arrayListOf<MaterialVip<CloudFont>>()
                it.forEach { font ->
                    if (font.status == MaterialStatus.PRODUCTION.status || font.status == MaterialStatus.HISTORY.status) {
                        targetList.add(font)
                    }
                }
                kotlin.runCatching {
                    if (externalWaitDownloadFonts.isNotEmpty()) {
                        if (Logger2.isLoggable(4, null)) {
                            Logger2.log(4, null, null, "$TAG mExternalWaitDownloadFonts size is:${externalWaitDownloadFonts.size}!")
                        }
                        // Matches on materialCode and flags only the first matching font per
                        // waiting entry; waiting fonts with no match are ignored.
                        externalWaitDownloadFonts.forEach { externalFont ->
                            for (vipMaterialFont in targetList) {
                                if (vipMaterialFont.materialCode == externalFont.materialCode) {
                                    vipMaterialFont.isDownloading = true
                                    break
                                }
                            }
                        }
                    }
                }.onFailure {
                    // A failure while flagging is only logged, and the filtered list is still
                    // published.
                    if (Logger2.isLoggable(6, null)) {
                        Logger2.log(6, null, null, "$TAG filter wait download list error msg is:${it.message}!")
                    }
                }
                // On error, the font list becomes empty instead and no refresh signal is posted.
                materialListLiveData.value = targetList
                refreshSignalLiveData.value = Any()
            }, Consumer { throwable ->
                materialListLiveData.value = ArrayList()
            }, Functions.EMPTY_ACTION, Functions.emptyConsumer())
    }


    /**
     * 设置需要预先下载的字体数据
     */
    fun setWaitDownloadFonts(fonts: List<MaterialVip<CloudFont>>) {
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(4, null, null, "$TAG set wait download list size:${fonts.size}")
        }
        // Replaces rather than appends, so an empty argument clears all pending flags for the next
        // refresh.
        externalWaitDownloadFonts.clear()
        externalWaitDownloadFonts.addAll(fonts)
    }

    companion object {
        private const val TAG = "CloudFontViewModel_"

        private fun CloudFontViewModel.createAllGroup(): GroupInfo {
            val group = GroupInfo()
            val allName = Evernote.getAppContext().getString(R.string.font_all)
            group.name = allName
            // The id -1 marks this locally built group apart from the server-provided groups.
            group.id = -1
            return group
        }
    }

    /**
     *  字体库页面的埋点
     */
    fun trackFontLibraryPage(eventId: String, fontId: String, activity: FragmentActivity) {
        // FONT_ID is left out when fontId is empty, while NOTE_ID is always sent, possibly as "".
        val paramsMap = hashMapOf<AnalyticsKey, String>().apply {
            put(AnalyticsKey.NOTE_ID, resolveNoteId(activity))
            if (StringUtils.isEmptyText(fontId).not())
                put(AnalyticsKey.FONT_ID, fontId)
        }
        Tracker.trackEvent("supernote_font", "font_library_page", eventId, paramsMap)
    }

    /**
     *  字体相关事件的埋点
     */
    fun trackFontEvent(eventId: String, event: String, fontId: String, activity: FragmentActivity) {
        val paramsMap = hashMapOf<AnalyticsKey, String>().apply {
            put(AnalyticsKey.NOTE_ID, resolveNoteId(activity))
            if (StringUtils.isEmptyText(fontId).not())
                put(AnalyticsKey.FONT_ID, fontId)
        }
        // Unlike trackFontLibraryPage, eventId goes in the second position here and the caller's
        // event goes third.
        Tracker.trackEvent("supernote_font", eventId, event, paramsMap)
    }
}
