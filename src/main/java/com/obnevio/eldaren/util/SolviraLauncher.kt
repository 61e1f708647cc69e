/*
 * Opens the detail screen for a saved item identified by its guid. launchDetail fetches the item
 * inside the activity's lifecycleScope and passes it to routeToDetail. routeToDetail chooses an
 * activity class from the item type, from whether a room guid is present and from the item's
 * regular-video and regular-clipper flags. startSolviraActivity then builds and starts the intent.
 * isContextGone is checked before each launch, so nothing starts from a null, finishing or
 * destroyed activity.
 */
package com.obnevio.eldaren.util

import android.app.Activity
import app.util.AppUtils.createIntent
import app.util.AppUtils.logError
import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.evernote.android.room.entity.Solvira
import com.evernote.android.room.types.KollectionType
import com.evernote.util.ToastUtils
import com.obnevio.eldaren.R
import com.obnevio.eldaren.activity.FileNoteDetailActivity
import com.obnevio.eldaren.activity.SolviraSpecialVideoDetailActivity
import com.obnevio.eldaren.activity.SolviraWebPageDetailActivity
import com.obnevio.eldaren.activity.SolviraWebViewDetailActivity
import com.obnevio.eldaren.activity.PictureNoteActivity
import com.obnevio.eldaren.activity.PublishSolviraActivity
import com.obnevio.eldaren.activity.PublishPictureNoteActivity
import com.obnevio.eldaren.activity.PublishQuickNoteActivity
import com.obnevio.eldaren.activity.QuickNoteDetailActivity
import com.obnevio.eldaren.http.ApiScopeHolder
import com.obnevio.eldaren.http.EldarenApiManager
import com.obnevio.eldaren.repository.network.SolviraApi
import com.obnevio.eldaren.repository.network.PublishSolviraApi
import com.obnevio.eldaren.repository.network.body.GetSolviraMetaRequest
import com.obnevio.eldaren.repository.network.body.PublishSolviraCommonRequest
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.anko.runOnUiThread

/**
 * A plain non-Activity context, such as the application context, counts as live.
 */
private fun isContextGone(context: Context?): Boolean {
    if (context == null) return true
    return context is Activity && (context.isFinishing || context.isDestroyed)
}

/**
 * Puts the guid under SOLVIRA_GUID, and the room guid under SOLVIRA_ROOM_GUID when it is
 * non-empty.
 */
fun startSolviraActivity(
    context: Context?,
    solviraGuid: String,
    clz: Class<out Activity?>,
    roomGuid: String?,
    l: ((Intent) -> Unit)?
) {
    if (isContextGone(context)) {
        return
    }
    requireNotNull(context)
    val intent = createIntent(context, clz, "SOLVIRA_GUID" to solviraGuid)
    if (!roomGuid.isNullOrEmpty()) {
        intent.putExtra("SOLVIRA_ROOM_GUID", roomGuid)
    }
    // Runs after the standard extras are added, so l may add more or overwrite them before the
    // launch.
    l?.invoke(intent)
    context.startActivity(intent)
}

fun AppCompatActivity.launchDetail(guid: String?, roomGuid: String?) {
    if (guid.isNullOrEmpty()) {
        logError("【启动详情页错误】guid为空", null)
        return
    }
    // The job is cancelled with the activity's lifecycle. The fetch runs in the context from
    // ApiScopeHolder, so routeToDetail is also called from there.
    lifecycleScope.launch {
        withContext(ApiScopeHolder.getScope()) {
            // With a room guid, the item is fetched as a room item through PublishSolviraApi;
            // otherwise only the item meta is queried by guid.
            if (!roomGuid.isNullOrEmpty()) {
                EldarenApiManager.instance
                    .getService<PublishSolviraApi>(PublishSolviraApi::class.java)
                    .getCollectionItemsInfo(PublishSolviraCommonRequest(roomGuid, guid), true)
                    .collect {
                        it.responseBody
                            ?.data
                            ?.item
                            ?.item
                            ?.let {
                                routeToDetail(this@launchDetail, it, roomGuid)
                            }
                            ?: run {
                                logError("【启动详情页错误】查询不到kollection", null)
                                // runOnUiThread is used because this block runs in the
                                // ApiScopeHolder context rather than on the main thread.
                                runOnUiThread(NotExistToastRunnable)
                            }
                    }
            } else {// 查询收藏的Meta
                // This call returns its response directly instead of a flow, so there is a single
                // outcome.
                EldarenApiManager.instance
                    .getService<SolviraApi>(SolviraApi::class.java)
                    .getCollectionItemMeta(GetSolviraMetaRequest(guid))
                    .data
                    ?.item
                    ?.let {
                        routeToDetail(this@launchDetail, it, roomGuid)
                    } ?: run {
                    logError("【启动详情页错误】查询不到kollection", null)
                    runOnUiThread(NotExistToastRunnable)
                }

            }
        }
    }
}

/**
 * 跳转到kollection对应的详情活动
 */

fun routeToDetail(context: Context?, solvira: Solvira, roomGuid: String? = null, l: ((Intent) -> Unit)? = null) {
    // Called from launchDetail off the main thread, so the tip and the toast below go through
    // runOnUiThread.
    if (isContextGone(context)) {
        return
    }
    requireNotNull(context)
    // 条目版本高于3时提示升级
    if (context is Activity && (solvira.itemVersion ?: 0) > 3) {
        // For example, itemVersion 4 on an Activity shows the upgrade tip and opens nothing. A
        // null version counts as 0. A non-Activity context skips this check.
        context.runOnUiThread(ReviewUpgradeTipsRunnable(context))
        return
    }
    // Room items have no page for regular videos, FILE, CHAR_RECORD or unknown types; these give null
    // and end in the no-activity toast.
    val detailActivity = if (!roomGuid.isNullOrEmpty()) {
        when (solvira.type) {
            KollectionType.WEB_PAGE -> PublishSolviraActivity::class.java
            KollectionType.VIDEO -> if (solvira.isRegularVideo()) {
                null
            } else PublishSolviraActivity::class.java
            KollectionType.SHORTHAND -> PublishQuickNoteActivity::class.java
            KollectionType.IMAGE -> PublishPictureNoteActivity::class.java
            KollectionType.FILE,
            KollectionType.CHAR_RECORD -> null
            else -> null
        }
    } else {
        // Without a room guid, every type maps to a class, and unknown types fall back to
        // FileNoteDetailActivity. So the null case below can only come from room items.
        when (solvira.type) {
            KollectionType.CHAR_RECORD -> SolviraWebPageDetailActivity::class.java
            //WEB_PAGE可能是正常的普通网页收藏，也可能是网站的局部收藏
            KollectionType.WEB_PAGE -> if (solvira.isRegularWebClipper()) {
                SolviraWebPageDetailActivity::class.java
            } else SolviraWebViewDetailActivity::class.java

            //VIDEO可能是正常的视频文件收藏，也可能是视频的局部收藏
            KollectionType.VIDEO -> if (solvira.isRegularVideo()) {
                FileNoteDetailActivity::class.java
            } else SolviraSpecialVideoDetailActivity::class.java

            KollectionType.SHORTHAND -> QuickNoteDetailActivity::class.java
            KollectionType.IMAGE -> PictureNoteActivity::class.java
            KollectionType.FILE -> FileNoteDetailActivity::class.java
            else -> FileNoteDetailActivity::class.java
        }
    }

    if (null == detailActivity) {
        context.runOnUiThread { ToastUtils.showLong(R.string.no_activity_found) }
        logError("没有可以响应的个人收藏详情页:${solvira.guid}==${solvira.type}", null)
        return
    }
    startSolviraActivity(context, solvira.guid, detailActivity, roomGuid, null)
    // The success path is also written with logError, including the room guid and the item's
    // toString.
    logError("【跳转收藏详情】" + roomGuid + " " + solvira + ".guid " + detailActivity.simpleName, null)
}
