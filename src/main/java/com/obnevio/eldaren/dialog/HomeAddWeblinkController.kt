/*
 * Opens a bottom dialog for adding a web link and keeps it in the activity's fragment manager
 * under the tag add_weblink. showWeblinkDialog checks that the activity is alive, dismisses any
 * dialog already under that tag and shows a new one; isWeblinkDialogVisible looks it up by the
 * same tag. The dialog hands its buttons to listener objects, observes two LiveData streams from a
 * fragment-scoped view model tied to its view lifecycle, and reloads config on resume when
 * needsRefresh is set. The loading animator lives on the outer object, so all dialog instances
 * share it, and any of them can cancel it when hiding loading.
 */
package com.obnevio.eldaren.dialog

import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import com.evernote.util.ServiceLocator
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.helper.ScreenUtils
import com.evernote.util.KeyboardUtils
import com.obnevio.eldaren.R
import com.obnevio.eldaren.mine.bean.PublishConfigInfo
import com.obnevio.eldaren.mine.viewmodel.PublishSettingsViewModel
import com.obnevio.eldaren.util.EldarenTracker

object HomeAddWeblinkController {

    /**
     * 加载动画，隐藏加载状态时会被取消
     */
    private var loadingAnimator: ObjectAnimator? = null

    /**
     * An activity counts as alive only if it is non-null, not destroyed and not finishing; the
     * fragment lookups and transactions are skipped for any other activity.
     */
    private fun isActivityAlive(activity: EvernoteFragmentActivity?): Boolean {
        return activity != null
                && !activity.isDestroyed
                && !activity.isFinishing
    }

    /**
     * Returns null both for a dead activity and, through the safe cast, for a fragment under the
     * tag that is not a DialogFragment.
     */
    private fun findWeblinkDialog(activity: EvernoteFragmentActivity?): DialogFragment? {
        return if (isActivityAlive(activity)) {
            val fragmentManager = activity?.supportFragmentManager
            fragmentManager?.findFragmentByTag("add_weblink") as? DialogFragment
        } else null
    }

    /**
     * If the given activity holds no dialog, this also checks the activity from
     * ServiceLocator.visibility(). It returns false when neither has one.
     */
    fun isWeblinkDialogVisible(activity: EvernoteFragmentActivity?): Boolean {
        // Fragment.isVisible is false while the dialog is added but hidden, or while its view is
        // not attached.
        return (
                findWeblinkDialog(activity)
                    ?: ServiceLocator.visibility()?.let { findWeblinkDialog(it as? EvernoteFragmentActivity) }
                )?.isVisible ?: false
    }

    fun showWeblinkDialog(activity: EvernoteFragmentActivity?) {
        if (!isActivityAlive(activity)) {
            return
        }

        // requireNotNull cannot fail here, because isActivityAlive has already rejected null; it
        // only narrows the type.
        val fragmentManager = requireNotNull(activity).supportFragmentManager
        val existDialog = findWeblinkDialog(activity)
        if (existDialog != null) {
            // Dismissing with state loss allowed avoids an exception if the activity has already
            // saved its state.
            existDialog.dismissAllowingStateLoss()
        }
        // Reusing the same tag is what lets findWeblinkDialog and isWeblinkDialogVisible find this
        // dialog.
        InnerDialog().show(fragmentManager, "add_weblink")
    }

    class InnerDialog : DialogFragment() {

        companion object {
            const val initialFlag = 0
        }

        /**
         * Checked on every onResume; while it is true, each resume reloads config info.
         */
        var needsRefresh: Boolean = false
        var publishConfig: PublishConfigInfo? = null

        /**
         * 存储findViewById的缓存
         */
        private var cachedViews: HashMap<Int, View?>? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // setStyle only takes effect if it is called before the dialog is created, which is
            // why it is called in onCreate.
            setStyle(STYLE_NO_TITLE, R.style.new_pic_dialog_style)
        }

        override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
        ): View? {
            // attachToRoot is false, so the fragment adds the view itself.
            return inflater.inflate(R.layout.dialog_home_add_weblink, container, false)
        }

        override fun onDestroy() {
            // This runs after onDestroyView, so getView() is null and every lookup in hideLoading
            // returns null; the nullable casts skip those views, but the shared animator is still
            // cancelled.
            hideLoading()
            super.onDestroy()
        }

        override fun onDestroyView() {
            super.onDestroyView()
            cachedViews?.clear()
        }

        override fun onResume() {
            super.onResume()

            // needsRefresh is not reset here, so the reload repeats on every resume while it stays
            // true.
            if (needsRefresh) {
                viewModel.loadConfigInfo()
            }
            // The keyboard is requested again after 100 ms on every resume, not only the first
            // time.
            KeyboardUtils.showKeyboardDelayed((getCachedView(R.id.et_input_weblink) as EditText), 100L)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)

            // Clears the decor padding and makes the window match its parent in both directions,
            // so the layout fills the screen.
            dialog?.window?.apply {
                decorView.setPadding(0, 0, 0, 0)
                attributes = attributes.apply {
                    gravity = Gravity.BOTTOM
                    width = ViewGroup.LayoutParams.MATCH_PARENT
                    height = ViewGroup.LayoutParams.MATCH_PARENT
                }
            }

            // region edittext
            (getCachedView(R.id.et_input_weblink) as EditText).apply {
                requestFocus()
                isFocusable = true
                isFocusableInTouchMode = true
            }
            // endregion

            // region 更换按钮的监听
            (getCachedView(R.id.tv_btn_change_shop) as TextView)
                .setOnClickListener(PublishSettingsClickListener(this))
            // endregion

            // region 链接取消的监听
            (getCachedView(R.id.tv_cancel) as TextView)
                .setOnClickListener(DismissClickListener(this))
            // The !! throws if the layout has no such view; this view gets its own dismiss
            // listener, separate from the one on tv_cancel.
            getCachedView(R.id.view_response_cancel_click)!!.setOnClickListener(
                DismissDialogClickListener(this)
            )
            // endregion

            // region 链接确认的监听
            (getCachedView(R.id.tv_confirm) as TextView)
                .setOnClickListener(WeblinkConfirmClickListener(this))
            // endregion

            // region 监听viewModel的数据
            viewModel.getCollectorInfosLiveData().observe(
                viewLifecycleOwner, ClipPublishObserver(this)
            )
            // Both observers are bound to viewLifecycleOwner, so they stop when the view is
            // destroyed and are not registered twice when it is recreated.
            viewModel.getConfigInfoLiveData().observe(
                viewLifecycleOwner, PublishConfigObserver(this)
            )
            // Only collector info loads here; config info loads in onResume, and only when
            // needsRefresh is set.
            viewModel.loadCollectorInfo()
            // endregion

            EldarenTracker.track {
                // Records a show event for the url_collect page each time the view is created.
                page = "url_collect"
                action = "show"
            }
        }

        /**
         * viewModels() scopes the model to this fragment and creates it on first access, which is
         * the observe calls in onViewCreated.
         */
        val viewModel: PublishSettingsViewModel by viewModels()

        private fun hideLoading() {
            // runOnUiThread runs the block at once when the caller is already on the UI thread;
            // otherwise it posts it. The animator is cancelled only while it is running.
            requireActivity().runOnUiThread {
                loadingAnimator?.run {
                    if (isRunning) {
                        cancel()
                    }
                }
                (getCachedView(R.id.iv_loading) as ImageView?)?.isVisible = false
                (getCachedView(R.id.bg_loading))?.isVisible = false
                (getCachedView(R.id.tv_confirm) as TextView?)?.isVisible = true
            }
        }

        internal fun trackClickCancel() {
            // Hands the prebuilt CancelClickLogger to the tracker, rather than building the event
            // inline as onViewCreated does.
            EldarenTracker.track(CancelClickLogger)
        }

        /**
         * On the main thread this calls hideLoading directly; from any other thread it posts the
         * call. hideLoading also goes through runOnUiThread, so the view changes happen on the UI
         * thread either way.
         */
        private fun hideLoadingSafely() {
            if (ScreenUtils.isMainThread()) {
                hideLoading()
            } else {
                requireActivity().runOnUiThread {
                    hideLoading()
                }
            }
        }

        /**
         * Works like the clip dialog's cache: one findViewById per id that is found, misses kept
         * as null and retried, and null returned while no view exists.
         */
        fun getCachedView(id: Int): View? {
            if (cachedViews == null) {
                cachedViews = HashMap()
            }
            var view = cachedViews?.get(id)
            if (view == null) {
                val rootView = getView() ?: return null
                view = rootView.findViewById(id)
                cachedViews?.set(id, view)
            }
            return view
        }
    }

}
