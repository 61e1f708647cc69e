/*
 * Confirms and carries out the deletion of one solvira. onCreate fills the shared tips layout with
 * a delete title and cancel/confirm buttons, and confirm runs requestDelete. requestDelete shows a
 * progress bar and does the deletion inside the context from ApiScopeHolder.getScope(). It then
 * handles the outcome back in the activity's lifecycle scope. deleteLocal removes the collection's
 * files, its Solvira row and its resource rows, in that order.
 */
package com.obnevio.eldaren.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import bus.RxBus as AppEventBus
import com.evernote.android.room.entity.Solvira
import com.obnevio.eldaren.R
import com.obnevio.eldaren.http.ApiScopeHolder
import com.obnevio.eldaren.repository.db.SolviraRepository
import com.obnevio.eldaren.repository.db.SolviraResRepository
import com.obnevio.eldaren.repository.file.SolviraFileRepository
import com.obnevio.eldaren.repository.network.SolviraOperateNetRepository
import com.obnevio.eldaren.util.EldarenTracker
import com.obnevio.eldaren.util.SolviraEventBean
import com.obnevio.eldaren.util.inDb
import com.obnevio.eldaren.widget.EldarenNetLoadingUtil
import eldaren.model.CollectionAction
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Asks before deleting a solvira. A new (never uploaded) collection is deleted locally only; any
 * other is deleted on the server first and then locally. On success the DELETE event is posted;
 * on failure a toast shows and the dialog stays open. eventLabel is the tracking label.
 */
class SolviraDeleteDialog(
    val activity: AppCompatActivity,
    private val netRepository: SolviraOperateNetRepository,
    val solvira: Solvira,
    private val eventLabel: String
) : Dialog(activity, R.style.TipsAlertDialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_tips_alert_layout)
        // The window covers the whole screen with a half-transparent background behind the layout.
        window?.apply {
            setGravity(Gravity.CENTER)
            setBackgroundDrawableResource(R.color.penkit_dialog_bg_half_transparent)
            attributes = attributes?.apply {
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.MATCH_PARENT
            }
        }
        findViewById<TextView>(R.id.tv_dialog_title).text = activity.getString(R.string.eldaren_detail_menu_delete)
        // The content line is hidden, so the title alone carries the question.
        findViewById<TextView>(R.id.tv_dialog_content).visibility = View.GONE
        findViewById<TextView>(R.id.negative_button).text = activity.getString(R.string.cancel)
        findViewById<TextView>(R.id.positive_button).text = activity.getString(R.string.confirm)
        findViewById<TextView>(R.id.negative_button).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.positive_button).setOnClickListener { requestDelete() }
    }

    private fun requestDelete() {
        // Launched in the activity's lifecycleScope, so the coroutine is cancelled if the activity
        // is destroyed before it finishes.
        activity.lifecycleScope.launch {
            EldarenNetLoadingUtil.showProgressBar(activity)
            // The block's last expression is its result: true once the solvira is gone, false when
            // deleteCollection does not report success.
            val deleted = withContext(ApiScopeHolder.getScope()) {
                // A new collection never reached the server, so no network call is made for it.
                if (solvira.isNewCollection) {
                    deleteLocal()
                    true
                } else if (netRepository.deleteCollection(solvira.guid).isSuccess()) {
                    // After the server accepts, local data is removed only when inDb() holds.
                    // Either way the delete counts as done.
                    if (solvira.inDb()) {
                        deleteLocal()
                    }
                    true
                } else {
                    false
                }
            }
            // The progress bar is dismissed on both outcomes before the result is handled.
            EldarenNetLoadingUtil.dismissProgressBar(activity)
            if (deleted) {
                EldarenTracker.trackPressMenu("delete_success", eventLabel, EldarenTracker.noteIdPair(solvira.guid))
                // Listeners on the app event bus receive a DELETE action carrying this solvira.
                AppEventBus.getInstance().post(SolviraEventBean(CollectionAction.DELETE, solvira))
                dismiss()
            } else {
                Toast.makeText(activity, R.string.eldaren_net_error, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Order is files, then the Solvira row, then resource rows matched by the same guid.
     */
    private fun deleteLocal() {
        SolviraFileRepository.deleteCollection(solvira.guid)
        SolviraRepository.getInstance().deleteKollections(arrayOf(solvira))
        SolviraResRepository.getInstance().deleteBySolviraGuid(solvira.guid)
    }
}
