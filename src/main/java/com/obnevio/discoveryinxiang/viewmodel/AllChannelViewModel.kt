/*
 * Keeps the state of the channel-management screen: the server's full channel list, the user's own
 * ("mine") channels and the remaining ones, the selected tab, edit mode, reminders and up to five
 * recently viewed channel ids. fetchAllChannelInfo splits the full list into mine and others and
 * stores a snapshot in mineChannelsLiveData, while mineChannels and otherChannels get separate
 * copies that the screen edits. Leaving edit mode through toggleEditMode sends the edited mine ids
 * to the server. On success it prunes the recents, re-indexes the selection and refetches; on
 * failure it sets loadState to FAILURE so that saveChannels restores the snapshot. The private
 * selection object and selectionLiveData start out holding the same object and are updated in step
 * by hand.
 */
package com.obnevio.discoveryinxiang.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import bus.RxBus as EventBus
import app.common.Either
import com.evernote.PreferenceHelper
import com.evernote.client.tracker.Tracker
import com.evernote.util.ServiceLocator
import com.obnevio.discoveryinxiang.model.AllChannel
import com.obnevio.discoveryinxiang.model.CategoryInfo
import com.obnevio.discoveryinxiang.model.RefreshRecommend
import com.obnevio.discoveryinxiang.repository.ChannelRepository
import logging.Logger2 as Logger
import kotlinx.coroutines.launch

class AllChannelViewModel : ViewModel() {
    //默认选中的频道id，为-1表示推荐
    val defaultId = -1
    //编辑按钮状态
    val editMode = MutableLiveData(false)
    //选中并添加完成的频道
    val mineChannelsLiveData = MutableLiveData<ArrayList<CategoryInfo>>()
    //已添加频道的id，与标签顺序一致
    @get:JvmName("mineIdsValue")
    val mineIds: List<Int>
        get() = mineChannelsLiveData.value?.map { it.id } ?: emptyList()
    //是否存在带提醒标记的频道
    val hasReminder = MutableLiveData<Boolean>(false)
    //默认频道列表
    private val defaultChannels = arrayListOf<CategoryInfo>()
    //设置提醒事件通知
    val reminderEvent = MutableLiveData<NotifyItem>()
    //数据的加载状态
    val loadState = MutableLiveData<LoadStatus>()
    //mine频道的数据源
    val mineChannels = MutableLiveData<ArrayList<CategoryInfo>>()
    //others频道的数据源
    val otherChannels = MutableLiveData<ArrayList<CategoryInfo>>()
    //判断显示的页面状态
    val emptyStates = MutableLiveData<DataStatus>()
    //默认选中为推荐，position为0
    private var selection = SelectedItem(0, defaultId)
    // 选中的item
    val selectionLiveData = MutableLiveData(selection)
    //是否进入完成功能重新刷新数据
    val refreshing = MutableLiveData<Boolean>()

    //获取频道数据的获取状态
    val fetchState = MutableLiveData<LoadStatus>()
    //最近浏览的频道id
    private val recentIds = arrayListOf<Int>()
    /**
     * Receives the ids that removeRecentNotIn dropped, not the ids that remain.
     */
    val recentIdsLiveData = MutableLiveData<ArrayList<Int>>()

    /**
     * Drops every recent id that is absent from ids and keeps the order of the rest. For example,
     * recent [3, 7, 9] with ids [7] becomes [7], and [3, 9] is posted.
     */
    internal fun removeRecentNotIn(ids: List<Int>){
        var removingIds = arrayListOf<Int>()
        for (id in recentIds){
            if (!ids.contains(id)){
                removingIds.add(id)
            }
        }
        // Observers are notified only when at least one id was removed.
        if (removingIds.isNotEmpty()){
            val remainingIds = recentIds - removingIds
            recentIds.clear()
            recentIds.addAll(remainingIds)
            recentIdsLiveData.postValue(removingIds)
        }
    }

    /**
     * Looks up the selected category in the given list and stores its index plus one, because the
     * recommend tab takes position 0. For example, a selected id found at index 2 gives position
     * 3. If the id is absent, the position is left as it was, but the selection is still posted.
     */
    internal fun updateSelectedIndex(categories: ArrayList<CategoryInfo>) {
        for (i in categories.indices) {
            categories[i].apply {
                if (id == selection.categoryId) {
                    selection.position = i + 1 // 0:推荐在频道列表中位置索引为0
                }
            }
        }
        selectionLiveData.postValue(selection)
    }
    /**
     * Returns true at the first item whose reminder flag is set; an empty list gives false.
     */
    private fun anyShowReminder(list:List<CategoryInfo>):Boolean{
        for (item in list){
            if (item.getShowReminder())
                return true
        }
        return false
    }
    /**
     * 设置频道提醒
     *
     * @param categoryInfo 频道详情
     * @param isChecked 是否选中
     * @param position 所属position
     * @param received 是否已经收到消息
     */
    fun setReminder(categoryInfo: CategoryInfo,isChecked:Boolean,position: Int,received:Boolean) {
        // The preference key joins the user id and the channel id, so each account keeps its own
        // reminder start time per channel.
        val accountManager = ServiceLocator.accountManager()
        // 写入持久化存储
        PreferenceHelper.writeString(
            "${accountManager.account.userId}_${categoryInfo.id}",categoryInfo.reminderStartTime)
        reminderEvent.postValue(NotifyItem(position, isChecked,received))
        // This is recomputed over the full default list from the flags already on those items;
        // this method does not change any flag itself.
        hasReminder.postValue(anyShowReminder(defaultChannels))
    }
    /**
     * A null category selects recommend (-1). The fields are changed in place without posting, so
     * observers of selectionLiveData are not notified.
     */
    fun updateSelection(position: Int,categoryInfo: CategoryInfo?) {
        val categoryId = categoryInfo?.id ?: defaultId
        selection.categoryId = categoryId
        selection.position = position
        selectionLiveData.value?.apply {
            this.position = position
            this.categoryId = categoryId
        }
    }

    /**
     * mine和other通知为空的统一刷新状态
     */
    fun postEmptyState(){
        // Nothing is posted until both lists have a value.
        mineChannels.value?.also { mine->
            otherChannels.value?.also { other ->
                emptyStates.postValue(DataStatus(mine.isEmpty(), other.isEmpty()))
            }
        }
    }

    /**
     * 添加到最近浏览
     *
     * @param categoryId 频道id
     * @return 超出数量时被移除的频道id
     */
    fun addRecent(categoryId:Int):Int?{
        // Keeps the ids ordered from oldest to newest. Re-adding an existing id moves it to the
        // end and returns null. A new id is appended, and if that makes six, the oldest is evicted
        // and returned. For example, [1,2,3,4,5] plus 6 gives [2,3,4,5,6] and returns 1.
        if (recentIds.contains(categoryId)){
            val index = recentIds.indexOf(categoryId)
            if (index != recentIds.size -1){
                recentIds.remove(categoryId)
                recentIds.add(recentIds.size,categoryId)
            }
        }else{
            recentIds.add(recentIds.size,categoryId)
            if (recentIds.size > 5)
                return recentIds.removeAt(0)
        }
        return null
    }

    /**
     * 退出编辑模式并进行数据更新。
     * 请求失败或处于编辑模式时，恢复本地记录的频道
     */
    fun saveChannels() {
        // After a failed save, or when edit mode is left without saving, the edited lists are
        // thrown away. They are rebuilt from the last fetched snapshot, with others being the full
        // list minus mine, and the selection is taken back from selectionLiveData.
        if (loadState.value == LoadStatus.FAILURE||editMode.value == true){
            mineChannelsLiveData.value?.also { mine->
                mineChannels.postValue(ArrayList(mine))
                val others = ArrayList(defaultChannels - mine)
                otherChannels.postValue(ArrayList(others))
                emptyStates.postValue(DataStatus(mine.isEmpty(),others.isEmpty()))
            }
            selection.position = selectionLiveData.value?.position ?: 0
            selection.categoryId = selectionLiveData?.value?.categoryId?: defaultId
        }
        // This uses setValue rather than postValue, so the method must be called on the main
        // thread.
        loadState.value = LoadStatus.NORMAL
        editMode.postValue(false)
        EventBus.instance().post(AllChannel(false))
        //是否分类切换到推荐
        if (selection.categoryId == defaultId)
            EventBus.instance().post(RefreshRecommend(true))
    }

    /**
     * 请求频道数据，fromAllChannel为true时通过fetchState通知加载状态，否则通过refreshing通知
     *
     * @param fromAllChannel
     */
    fun fetchAllChannelInfo(fromAllChannel:Boolean){
        // Only calls from the all-channel screen report progress through fetchState; other calls
        // report only the outcome, through refreshing.
        if (fromAllChannel){
            fetchState.postValue(LoadStatus.PROCESSING)
        }
        viewModelScope.launch {
            val result = ChannelRepository.fetchAllChannel()
            when(result){
                is Either.Left -> {
                    val throwable = result.value
                    if (Logger.isLoggable(6, null)) {
                        Logger.log(6, null, null, throwable.message.toString())
                    }
                    if (fromAllChannel){
                        fetchState.postValue(LoadStatus.FAILURE)
                    }else
                        refreshing.postValue(false)
                }
                is Either.Right -> {
                    val response = result.value
                    val selectedMine = arrayListOf<CategoryInfo>()
                    // Mine keeps the order of response.mine, not that of the full list. Ids with
                    // no match in response.default are dropped.
                    for (id in response.mine){
                        for (categoryInfo in response.default){
                            if (id == categoryInfo.id){
                                selectedMine.add(categoryInfo)
                            }
                        }
                    }
                    // This is the snapshot that saveChannels restores from. mineChannels gets its
                    // own copy below, so edits to that list do not change the snapshot.
                    mineChannelsLiveData.postValue(selectedMine)
                    val notifyData = response.default - selectedMine
                    val others = if (notifyData.isEmpty()) arrayListOf<CategoryInfo>() else arrayListOf(
                        *notifyData.toTypedArray())
                    otherChannels.postValue(others)
                    mineChannels.postValue(arrayListOf(*selectedMine.toTypedArray()))
                    emptyStates.postValue(DataStatus(selectedMine.isEmpty(), others.isEmpty()))
                    // The full list is replaced only on success, so a failed fetch keeps the
                    // previous one, which isDefaultEmpty and toggleEditMode depend on.
                    defaultChannels.clear()
                    defaultChannels.addAll(response.default)
                    hasReminder.postValue(anyShowReminder(defaultChannels))
                    if (fromAllChannel)
                        fetchState.postValue(LoadStatus.SUCCESS)
                    else
                        refreshing.postValue(true)
                }
            }
        }
    }

    /**
     * 切换编辑模式
     *
     */
    fun toggleEditMode() {
        // Editing is blocked until a fetch has filled the full list.
        if (defaultChannels.isEmpty())
            return
        // Leaving edit mode saves the ids from the edited mineChannels list. On success the
        // refetch is made with fromAllChannel false, so its result arrives through refreshing. A
        // null or Left result sets FAILURE, which saveChannels then uses to restore the snapshot.
        if (editMode.value == true){
            loadState.postValue(LoadStatus.PROCESSING)
            val ids = getMineIds()
            viewModelScope.launch {
                val result = ChannelRepository.updateChannel(ids)
                if (result != null){
                    if (result is Either.Right){
                        removeRecentNotIn(ids)
                        mineChannels.value?.let { updateSelectedIndex(it) }
                        fetchAllChannelInfo(false)
                    }else{
                        loadState.postValue(LoadStatus.FAILURE)
                    }
                }else{
                    loadState.postValue(LoadStatus.FAILURE)
                }
            }
        }
        // The toggle is posted right away, before the save request finishes. editMode starts as
        // false, so the value is not null.
        editMode.postValue(!editMode.value!!)
        //埋点
        val extraData = HashMap<String,String>()
        val accountManager = ServiceLocator.accountManager()
        extraData["userid"] = accountManager.account.userId.toString()
        Tracker.trackEvent("discover","channel","collect_page_edit_click",null,extraData)
    }

    /**
     * mine中移除某一项后调用，如果当前选择项是mine中移除的项，需要修改当前选择项为推荐
     *
     * @param select 被移除的频道
     */
    fun removeChannel(select:CategoryInfo){
        // If the removed channel was the selected one, the selection falls back to recommend at
        // position 0. selectionLiveData is not posted here.
        if (select.id == selection.categoryId){
            selection.position = 0
            selection.categoryId = defaultId
        }
        mineChannels.value?.also { mine->
            otherChannels.value?.also { other ->
                emptyStates.postValue(DataStatus(mine.isEmpty(), other.isEmpty()))
            }
        }
    }
    /**
     * This reads the editable mineChannels list, whereas mineIds reads the last fetched snapshot.
     */
    fun getMineIds(): List<Int> = mineChannels.value?.map {
        it.id
    } ?: emptyList()

    /**
     * 默认频道列表是否为空
     *
     */
    fun isDefaultEmpty():Boolean = defaultChannels.isEmpty()

}
