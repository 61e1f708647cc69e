/*
 * Performs star, archive, tag, title and description edits on a Solvira for one activity, and
 * reports each change through the optional callback and the app event bus. Local collections
 * (isNewCollection) are written straight to the repository. Others go to the network repository
 * first, and they touch the database only on success and only when inDb() holds. Star requests
 * pass through a throttled subject that is subscribed once in init, while archive runs as a
 * one-off Rx task. The owner calls dispose when finished to end the star subscription and close
 * open dialogs.
 */
package com.obnevio.eldaren.delegate

import android.app.Dialog
import androidx.appcompat.app.AppCompatActivity
import com.evernote.android.room.entity.Solvira
import com.evernote.android.room.entity.SolviraTagRecord
import com.obnevio.eldaren.R
import com.obnevio.eldaren.dialog.EditTitleAndDescDialog
import com.obnevio.eldaren.dialog.EditTitleDialog
import com.obnevio.eldaren.dialog.SolviraDeleteDialog
import com.obnevio.eldaren.dialog.TagEditDialog
import com.obnevio.eldaren.repository.db.SolviraRepository
import com.obnevio.eldaren.repository.network.SolviraOperateNetRepository
import com.obnevio.eldaren.util.SolviraEventBean
import com.obnevio.eldaren.util.inDb
import com.obnevio.eldaren.util.RxUtils
import com.obnevio.eldaren.util.EldarenTracker
import com.obnevio.eldaren.widget.EldarenNetLoadingUtil
import app.util.AppUtils
import text2.AppUtils as KollectionLogs
import bus.RxBus as AppEventBus
import feature.KollectorFeatures
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import eldaren.model.CollectionAction
import java.util.concurrent.TimeUnit

class SolviraOperateDelegate(
        val activity: AppCompatActivity,
        val callback: ((SolviraEventBean) -> Unit)?) {

    /**
     * Each dialog field holds the last dialog opened for its action, so that a new request or
     * dispose can dismiss it first.
     */
    private var shareDialog: SolviraDeleteDialog? = null
    private var addTagDialog: TagEditDialog? = null
    private var titleDialog: EditTitleDialog? = null
    private var infoDialog: EditTitleAndDescDialog? = null
    /**
     * Created on first use and shared with the dialogs and UpdateTagsRunnable, so all network
     * edits go through one instance.
     */
    internal val netRepository by lazy { SolviraOperateNetRepository() }
    /**
     * star() pushes requests here, and the single subscription made in init handles them.
     */
    private val solviraSubject: PublishSubject<Solvira> = PublishSubject.create()
    private var disposable: Disposable? = null

    init {
        // throttleFirst keeps the first request and drops any others within the next 500 ms, so a
        // quick double tap toggles the star once. Handling then moves to an io thread because the
        // repository and network calls block.
        disposable = solviraSubject.throttleFirst(500, TimeUnit.MILLISECONDS)
            .observeOn(Schedulers.io())
            .doOnError(StarErrorHandler)
            .subscribe(Consumer { collection ->
            val isStar = collection.isStar
            // The new value is the inverse of the in-memory flag, stored as 1 or 0. For example,
            // isStar true gives newStar false and writes 0.
            val newStar = !isStar
            val newStarVal = if (newStar) 1 else 0
            // A local collection lives only in the database, so it is written, flipped in memory
            // and announced without any network call.
            if (collection.isNewCollection) {
                SolviraRepository.instance.setStarred(collection.guid, newStarVal)
                collection.isStar = newStar
                showStarToast(this, newStar)
                AppUtils.logInfo("SolviraOperateDelegate 本地收藏" + collection.guid + ":" + newStar)
                postStarEvent(this, collection)
            } else { // 网络收藏
                // This call runs synchronously on the io thread, and its result decides whether
                // any local state changes.
                val resp = netRepository.setStarred(collection.guid, newStar)
                AppUtils.logInfo("SolviraOperateDelegate star:$resp")
                if (resp.isSuccess()) {
                    // 更新DB中的状态
                    if (collection.inDb()) {
                        SolviraRepository.instance.setStarred(collection.guid, newStarVal)
                    }
                    // 更新内存里的状态
                    collection.isStar = newStar
                    // 显示星标成功Toast
                    showStarToast(this, newStar)
                    // 发送更新通知
                    postStarEvent(this, collection)
                } else {
                    // On failure the in-memory and stored flags keep their old value, so the next
                    // star() toggles from the same state.
                    showNetErrorToast(this)
                }
            }
        })
    }

    // 切换星标状态
    fun star(collection: Solvira) {
        // While operations are blocked, the request is a no-op: nothing is emitted, and no toast
        // or event appears.
        if (KollectorFeatures.isOperationBlocked()) {
            return
        }
        solviraSubject.onNext(collection)
    }

    // 接口在子线程运行
    fun archive(collection: Solvira) {
        if (KollectorFeatures.isOperationBlocked()) {
            return
        }
        // Unlike star, archive has no throttle, so each call starts its own task. The lambda's
        // return value is what the Consumer below receives.
        RxUtils.runMainBoundToActivity(activity, { // 更新归档状态
            val isArchive = collection.isArchive
            val newArchive = !isArchive
            val newArchiveVal = if (newArchive) 1 else 0
            var result: Solvira? = null
            if (collection.isNewCollection) { // 本地收藏
                SolviraRepository.instance.setArchived(collection.guid, newArchiveVal)
                collection.isArchive = newArchive
                result = collection
                showArchiveToast(newArchive)
                AppUtils.logInfo("SolviraOperateDelegate 本地收藏" + collection.guid + ":" + newArchive)
            } else { // 网络收藏
                // Same order as star: server first, then the database if the entry is stored, then
                // memory.
                val resp = netRepository.setArchived(collection.guid, newArchive)
                AppUtils.logInfo("SolviraOperateDelegate archive:$resp")
                if (resp.isSuccess()) {
                    // 更新DB
                    if (collection.inDb()) {
                        SolviraRepository.instance.setArchived(collection.guid, newArchiveVal)
                    }
                    // 更新内存状态
                    collection.isArchive = newArchive
                    result = collection
                    // 显示归档Toast
                    showArchiveToast(newArchive)
                } else {
                    // 显示错误Toast
                    showNetErrorToast(this)
                }
            }
            // The returned collection has already been mutated in place, and listeners receive
            // that same instance. A null result (failed network call) fails the stream, so only
            // the error handler runs.
            result!!
        }).doOnError(ArchiveErrorHandler).subscribe(Consumer { result ->
            result?.let {
                // 发送更新通知
                callback?.invoke(SolviraEventBean(CollectionAction.ARCHIVE, it))
                // The callback reaches only this delegate's creator, while the bus post reaches
                // any bus subscriber. Both receive the same mutated instance.
                AppEventBus.getInstance().post(SolviraEventBean(CollectionAction.ARCHIVE, it))
                AppUtils.logDebug("发送通知归档收藏：" + it.guid + "," + it.isArchive)
            }
        }, ArchiveErrorHandler)
    }

    private fun showArchiveToast(archive: Boolean) {
        if (!isActivityGone()) {
            // Skipped when the activity is finishing or destroyed; otherwise the toast is posted
            // to the activity's UI thread.
            activity.runOnUiThread(ArchiveToastRunnable(this, archive))
        }
    }

    fun showShareDialog(solvira: Solvira, eventLabel: String) {
        if (KollectorFeatures.isOperationBlocked()) {
            return
        }
        // Dismisses any earlier dialog before replacing the reference, so that only one is tracked
        // per action.
        dismissDialog(shareDialog)
        shareDialog = SolviraDeleteDialog(this.activity, netRepository, solvira, eventLabel)
        shareDialog!!.show()
    }

    fun showAddTagDialog(solvira: Solvira, eventLabel: String) {
        if (KollectorFeatures.isOperationBlocked()) {
            return
        }
        dismissDialog(addTagDialog)
        // A null tag list becomes an empty one, so the dialog always starts from a list. On
        // success the dialog hands back the chosen tags, and these are tracked and then applied.
        addTagDialog = TagEditDialog(activity, netRepository, solvira, solvira.tags ?: ArrayList(),
                { tags: ArrayList<SolviraTagRecord> ->
                    EldarenTracker.trackEvent("add_tag_success", eventLabel, solvira.guid)
                    updateTags(solvira, tags)
                })
        addTagDialog!!.show()
    }

    private fun updateTags(collection: Solvira, addedTags: ArrayList<SolviraTagRecord>) {
        // The progress bar is shown here and dismissed at the end of UpdateTagsRunnable, on both
        // its local and its network path.
        EldarenNetLoadingUtil.showProgressBar(activity)
        RxUtils.runIoBoundToActivity(activity, UpdateTagsRunnable(this, collection, addedTags)).subscribe()
    }

    // 显示编辑标题弹窗
    fun showTitleDialog(solvira: Solvira, eventLabel: String) {
        if (KollectorFeatures.isOperationBlocked()) {
            return
        }
        dismissDialog(titleDialog)
        titleDialog = EditTitleDialog(activity, solvira, netRepository, eventLabel,
                {
                    // The callback gets TITLE, while the bus gets the generic UPDATE action, the
                    // same one used by the info and tag edits.
                    callback?.invoke(SolviraEventBean(CollectionAction.TITLE, it))
                    AppEventBus.getInstance().post(SolviraEventBean(CollectionAction.UPDATE, it))
                    KollectionLogs.logSolviraName(it, StringBuilder().append("发送通知更新收藏："))
                })
        titleDialog!!.show()
    }

    // 显示编辑简介弹窗
    fun showInfoDialog(solvira: Solvira, eventLabel: String) {
        if (KollectorFeatures.isOperationBlocked()) {
            return
        }
        dismissDialog(infoDialog)
        infoDialog = EditTitleAndDescDialog(activity, solvira, netRepository, eventLabel,
                {
                    callback?.invoke(SolviraEventBean(CollectionAction.INFO, it))
                    AppEventBus.getInstance().post(SolviraEventBean(CollectionAction.UPDATE, it))
                    KollectionLogs.logSolviraName(it, StringBuilder().append("发送通知更新收藏："))
                })
        infoDialog!!.show()
    }

    /**
     * A second call does nothing new: an already disposed subscription is skipped, and only
     * showing dialogs are dismissed. runCatching absorbs any exception thrown inside.
     */
    fun dispose() {
        runCatching {
            if (disposable?.isDisposed == false) {
                disposable!!.dispose()
            }
            dismissDialog(shareDialog)
            dismissDialog(addTagDialog)
            dismissDialog(titleDialog)
            dismissDialog(infoDialog)
        }
    }

    /**
     * 判断当前activity是否已销毁
     */
    private fun isActivityGone(): Boolean {
        // Both checks are made because isFinishing turns true before destruction and isDestroyed
        // stays true after it.
        return activity.isFinishing || activity.isDestroyed
    }

    /**
     * 关闭弹窗
     */
    private fun dismissDialog(dialog: Dialog?) {
        if (dialog != null && dialog.isShowing) {
            dialog.dismiss()
        }
    }

    private object StarErrorHandler : Consumer<Throwable>{
        override fun accept(t: Throwable?) {
            AppUtils.logError("SolviraOperateDelegate star ", t)
        }
    }

    /**
     * This handler is used both in doOnError and as the error consumer of subscribe, so an archive
     * failure is logged twice.
     */
    private object ArchiveErrorHandler : Consumer<Throwable>{
        override fun accept(t: Throwable?) {
            AppUtils.logError("SolviraOperateDelegate archive ", t)
        }
    }

    companion object{

        /**
         * Sends STAR to the callback and then to the bus, with an instance whose isStar already
         * holds the new value.
         */
        private fun postStarEvent(delegate: SolviraOperateDelegate, collection: Solvira) {
            delegate.callback?.invoke(SolviraEventBean(CollectionAction.STAR, collection))
            AppEventBus.getInstance().post(SolviraEventBean(CollectionAction.STAR, collection))
            AppUtils.logDebug("发送通知星标收藏：" + collection.guid + "," + collection.isStar)
        }

        private fun showNetErrorToast(delegate: SolviraOperateDelegate) {
            if (!delegate.isActivityGone()) {
                // Called from the io-thread star handler, so the toast is posted to the UI thread.
                delegate.activity.runOnUiThread(ErrorToastRunnable(delegate, R.string.eldaren_net_error))
            }
        }

        // 显示星标toast
        private fun showStarToast(delegate: SolviraOperateDelegate, star: Boolean) {
            if (!delegate.isActivityGone()) {
                // Picks the text by the new value: true gives the star message and false the
                // unstar one. ErrorToastRunnable serves here as a plain short toast.
                val res = if (star) R.string.eldaren_star_success else R.string.eldaren_unstar_success
                if (!delegate.isActivityGone()) {
                    delegate.activity.runOnUiThread(ErrorToastRunnable(delegate, res))
                }
            }
        }
    }
}
