/*
 * Backs a publish-settings screen: loads the publish config and the user's collector list through
 * the repository, and sends changed configs back with applyConfigInfo. The config in configInfo is
 * the working copy. A toggle flips its flag first, then sends the whole object. The matching
 * ObservableField flips only when the server answers 200, and otherwise the flag is flipped back.
 * So the observables follow the confirmed state, while configInfo briefly holds the pending one.
 * Nothing acts until loadConfigInfo has stored a non-null config, because every toggle and
 * collector change goes through configInfo?.
 */
package com.obnevio.eldaren.mine.viewmodel

import android.os.Looper
import android.util.Log
import androidx.databinding.ObservableField
import androidx.lifecycle.MutableLiveData
import com.evernote.Evernote
import com.obnevio.eldaren.R
import com.obnevio.eldaren.bean.ResponseJson
import com.obnevio.eldaren.mine.bean.CollectorSimpleInfo
import com.obnevio.eldaren.mine.bean.PublishConfigInfo
import com.obnevio.eldaren.mine.repository.PublishSettingRepository
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import logging.Logger2

class PublishSettingsViewModel : BaseUniversalViewModel() {
    /**
     * Working copy of the config, set only by handleConfigInfoLoaded and changed in place by the
     * toggles and collector methods. It is null until the first load returns data, and while it is
     * null the toggles and changeDefaultCollector do nothing.
     */
    private var configInfo: PublishConfigInfo? = null
    /**
     * Built on first access by RepositoryFactory.
     */
    private val repository by lazy(RepositoryFactory)

    // 是否开放评论
    private val commentPublish = ObservableField<Boolean>(false)

    // 是否收藏公开
    private val publishCollection = ObservableField<Boolean>(false)

    /**
     * Receives the loaded object itself, which is the same instance kept in configInfo, so later
     * in-place changes are seen through it too.
     */
    private val configInfoLiveData = MutableLiveData<PublishConfigInfo>()

    // 通知收藏公开的设置结果
    private val collectorPublishLiveData = MutableLiveData<Boolean>()
    /**
     * A non-null value here marks the list as loaded, which is how loadCollectorInfo skips repeat
     * requests.
     */
    private val collectorInfosLiveData = MutableLiveData<List<CollectorSimpleInfo>>()

    init {
        // 默认的协程异常处理器, 创建后未被保留
        CoroutineErrorHandler(CoroutineExceptionHandler.Key, this)
    }

    /**
     * The callback gets the response status code on success and -1 on failure. Callers treat
     * anything other than 200 as failure.
     */
    fun applyConfigInfo(configInfo: PublishConfigInfo, callback: ((code: Int?) -> Unit)?) {
        if (Logger2.isLoggable(Log.DEBUG, null)) {
            Logger2.log(Log.DEBUG, null, null, "publishSetting: try applyConfigInfo: ${this.configInfo?.commentPublish}, ${this.configInfo?.publishCollection}, ${this.configInfo?.defaultCollectionGuid}")
        }
        performRequest(
            actionFlow = { repository.applyPublishConfig(configInfo) },
            callbackSuccess = StatusCallback(callback), callbackFailed = FailureCallback(callback)
        )
    }

    fun changeDefaultCollector(newCollectGuid: String, callback: ((code: Int?) -> Unit)?) {
        if (Logger2.isLoggable(Log.DEBUG, null)) {
            Logger2.log(Log.DEBUG, null, null, "publishSetting: changeDefaultCollector newCollectGuid=$newCollectGuid")
        }
        // Only the local guid is changed before sending. If the request fails, this method undoes
        // nothing; restoreDefaultCollector is there for the caller to put the old guid back.
        this.configInfo?.let { configInfo ->
            configInfo.defaultCollectionGuid = newCollectGuid
            applyConfigInfo(configInfo, callback)
        }
    }

    /** The comments switch row's tap (the binding's title). */
    fun submit() = toggleCommentPublish()

    /** The collections switch row's tap (the binding's backButton). */
    fun preview() = toggleCollectorPublish()

    fun getCollectorInfosLiveData(): MutableLiveData<List<CollectorSimpleInfo>> = collectorInfosLiveData

    fun getConfigInfo(): PublishConfigInfo? = configInfo

    fun getPublishCollection(): ObservableField<Boolean> = publishCollection

    fun getCommentPublish(): ObservableField<Boolean> = commentPublish

    fun getConfigInfoLiveData(): MutableLiveData<PublishConfigInfo> = configInfoLiveData

    fun getCollectorPublishLiveData(): MutableLiveData<Boolean> = collectorPublishLiveData

    fun loadCollectorInfo() {
        if (Logger2.isLoggable(Log.DEBUG, null)) {
            Logger2.log(Log.DEBUG, null, null, "publishSetting: loadCollectorInfo")
        }
        // The value is set with postValue, which lands later on the main thread, so a second call
        // made before it lands still sends a request.
        if (collectorInfosLiveData.value != null) {
            if (Logger2.isLoggable(Log.DEBUG, null)) {
                Logger2.log(Log.DEBUG, null, null, "publishSetting: loadCollectorInfo my collect data already loaded abort")
            }
            return
        }
        performRequest(actionFlow = { repository.requestMyCollectorInfo() }, callbackSuccess = {
            val response = it.data
            response?.collectionInfos?.apply {
                collectorInfosLiveData.postValue(this)
            }
        })
    }

    fun loadConfigInfo() {
        if (Logger2.isLoggable(Log.DEBUG, null)) {
            Logger2.log(Log.DEBUG, null, null, "publishSetting: loadConfigInfo")
        }
        performRequest(actionFlow = { repository.requestPublishConfigInfo() }, callbackSuccess = {
            configInfoLiveData.postValue(it.data)
            handleConfigInfoLoaded(it.data)
        })
    }

    /**
     * Changes only the local copy and sends no request. It does nothing when configInfo is null.
     */
    fun restoreDefaultCollector(oldCollectGuid: String) {
        if (Logger2.isLoggable(Log.DEBUG, null)) {
            Logger2.log(Log.DEBUG, null, null, "publishSetting: restoreChangeSelector oldCollectGuid=$oldCollectGuid")
        }
        this.configInfo?.defaultCollectionGuid = oldCollectGuid
    }

    /**
     * 事件处理: 切换收藏是否公开
     *
     * 通过 applyConfigInfo 应用切换后的配置,
     * 在应用不成功的情况下回滚切换
     *
     */
    fun toggleCollectorPublish() {
        if (Logger2.isLoggable(Log.DEBUG, null)) {
            Logger2.log(Log.DEBUG, null, null, "publishSetting: toggleCollectorPublish")
        }
        // Flips the pending flag before sending. Example: the flag and the observable are both
        // false. A tap sets the flag to true. On 200 the observable becomes true, the collector
        // list loads and true is posted. On 2011 a tip is shown and the flag returns to false,
        // while the observable stays false.
        toggleCollectorPublishValue()
        configInfo?.let { info ->
            applyConfigInfo(info, callback@{ code ->
                if (code != null && code == 200) {
                    if (Logger2.isLoggable(Log.DEBUG, null)) {
                        Logger2.log(Log.DEBUG, null, null, "publishSetting: toggleCollectorPublish success, isMainThread=${Looper.myLooper() == Looper.getMainLooper()}")
                    }
                    publishCollection.get()?.apply {
                        publishCollection.set(this.not())
                    }
                    // This reads the observable just flipped, so it is the new, confirmed state.
                    if (publishCollection.get() == true) {
                        loadCollectorInfo()
                        collectorPublishLiveData.postValue(true)
                        return@callback
                    } else {
                        collectorPublishLiveData.postValue(false)
                    }
                } else {
                    // Code 2011 is the only failure that gets a user message. Every other non-200
                    // code, including null and the -1 from FailureCallback, just rolls back.
                    if (code != null && code == 2011) {
                        getErrorMessage().postValue(Evernote.getAppContext().getString(R.string.txt_tip_no_collection_to_apply))
                    }
                    toggleCollectorPublishValue()
                }
            })
        }
    }

    /**
     * 事件处理: 切换是否开启评论的公开状态
     *
     * 通过 applyConfigInfo 应用切换后的配置,
     * 在应用不成功的情况下回滚切换
     *
     */
    fun toggleCommentPublish() {
        if (Logger2.isLoggable(Log.DEBUG, null)) {
            Logger2.log(Log.DEBUG, null, null, "publishSetting: toggleCommentPublish")
        }
        toggleCommentPublishValue()
        configInfo?.let { info ->
            applyConfigInfo(info, callback@{ code ->
                if (code == null || code != 200) {
                    toggleCommentPublishValue()
                    return@callback
                }
                if (Logger2.isLoggable(Log.DEBUG, null)) {
                    Logger2.log(Log.DEBUG, null, null, "publishSetting: toggleCommentPublish success, isMainThread=${Looper.myLooper() == Looper.getMainLooper()}")
                }
                // If the field holds null, it stays unset, but the pending flag in configInfo has
                // already been flipped.
                commentPublish.get()?.apply {
                    commentPublish.set(this.not())
                }
            })
        }
    }

    private fun toggleCollectorPublishValue() {
        if (Logger2.isLoggable(Log.DEBUG, null)) {
            Logger2.log(Log.DEBUG, null, null, "publishSetting: toggleCollectorPublishValue before publishCollection=${configInfo?.publishCollection}")
        }
        // Both comparisons fail when configInfo is null, so nothing changes and the rollback path
        // is harmless.
        if (configInfo?.publishCollection == false) {
            configInfo?.publishCollection = true
        } else if (configInfo?.publishCollection == true) {
            configInfo?.publishCollection = false
        }
        if (Logger2.isLoggable(Log.DEBUG, null)) {
            Logger2.log(Log.DEBUG, null, null, "publishSetting: toggleCollectorPublishValue after publishCollection=${configInfo?.publishCollection}")
        }
    }

    private fun toggleCommentPublishValue() {
        if (Logger2.isLoggable(Log.DEBUG, null)) {
            Logger2.log(Log.DEBUG, null, null, "publishSetting: toggleCommentPublishValue before commentPublish=${configInfo?.commentPublish}")
        }
        if (configInfo?.commentPublish == true) {
            configInfo?.commentPublish = false
        } else if (configInfo?.commentPublish == false) {
            configInfo?.commentPublish = true
        }
        if (Logger2.isLoggable(Log.DEBUG, null)) {
            Logger2.log(Log.DEBUG, null, null, "publishSetting: toggleCommentPublishValue before commentPublish=${configInfo?.commentPublish}")
        }
    }

    private fun handleConfigInfoLoaded(configInfo: PublishConfigInfo?) {
        if (Logger2.isLoggable(Log.DEBUG, null)) {
            Logger2.log(Log.DEBUG, null, null, "publishSetting: handleConfigInfoLoaded")
        }
        // A null response leaves the earlier configInfo and the observables as they were.
        configInfo?.apply {
            this@PublishSettingsViewModel.commentPublish.set(this.commentPublish)
            this@PublishSettingsViewModel.publishCollection.set(this.publishCollection)
            // Fetches the collector list only when collections are public, matching the success
            // path of toggleCollectorPublish.
            if (this.publishCollection) {
                loadCollectorInfo()
            }
            this@PublishSettingsViewModel.configInfo = this
        }
    }

    override fun getLogTag() = "publishSetting:"

    /**
     * Passed to lazy as its initializer, so the repository is made once per view model.
     */
    private object RepositoryFactory : Function0<PublishSettingRepository> {
        override fun invoke() = PublishSettingRepository()
    }

    /**
     * Passes through the response status code, which may be null.
     */
    private class StatusCallback(private val callback: ((code: Int?) -> Unit)?) : (ResponseJson<Int>) -> Unit {
        override fun invoke(it: ResponseJson<Int>) {
            callback?.invoke(it.status?.code)
        }
    }

    /**
     * Any failure is reduced to -1 so that callers take their rollback path.
     */
    private class FailureCallback(private val callback: ((code: Int?) -> Unit)?) : (Any?) -> Unit {
        override fun invoke(failure: Any?) {
            callback?.invoke(-1)
        }
    }

    /**
     * Logs the coroutine exception at ERROR level and does nothing else.
     */
    class CoroutineErrorHandler(key: CoroutineContext.Key<*>, private val model: PublishSettingsViewModel)
        : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

        override fun handleException(context: CoroutineContext, exception: Throwable) {
            if (Logger2.isLoggable(Log.ERROR, null)) {
                Logger2.log(Log.ERROR, null, exception, "handleCoroutineException default:")
            }
        }
    }

}
