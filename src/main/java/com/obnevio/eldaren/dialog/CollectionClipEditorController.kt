/*
 * Shows a bottom dialog where the user types a clip title, and reacts to clip results that arrive
 * over the event bus. The fragment registers with the bus in onCreate and unregisters in
 * onDestroy, so receiveResult can run at any point between those two calls. onViewCreated sets up
 * the title field, the switch and the buttons with listener objects that are handed the dialog,
 * and it hides the tag, smart-clip and clip-switch views. Every view lookup goes through
 * getCachedView. Its map is emptied in onDestroyView, so a new view hierarchy never gets views
 * from an old one.
 */
package com.obnevio.eldaren.dialog

import android.os.Bundle
import android.text.InputFilter
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.Keep
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.DialogFragment
import bus.RxBus as EventBus
import com.evernote.util.KeyboardUtils
import com.evernote.util.ToastUtils
import com.obnevio.discoveryinxiang.ui.FlowLayout
import com.obnevio.eldaren.R
import com.obnevio.eldaren.clip.EldarenClipResult
import com.obnevio.eldaren.util.EldarenTracker
import com.obnevio.rxbus.RxBusSubscribe

public object CollectionClipEditorController {
    
    /**
     * The enclosing object holds no state, so each dialog instance keeps its own view cache and
     * its own bus registration.
     */
    class InnerDialog() : DialogFragment() {

        /**
         * 存储findViewById的缓存
         */
        private var cachedViews: HashMap<Int, View?>? = null

        /**
         * 设置标题内容
         */
        private fun setTitleText(text: String?) {
            (getCachedView(R.id.et_input_title) as EditText).setText(text)
            (getCachedView(R.id.et_input_title) as EditText).setSelection(text?.length ?: 0)
        }

        /**
         * 设置加载的状态
         * true：加载中
         */
        private fun setLoadingState(isShow: Boolean) {
            (getCachedView(R.id.progress_bar) as ProgressBar).visibility =
                if (isShow) View.VISIBLE else View.GONE
            (getCachedView(R.id.tv_confirm) as TextView).visibility =
                if (isShow) View.INVISIBLE else View.VISIBLE
            (getCachedView(R.id.et_input_title) as EditText).isEnabled = !isShow
            (getCachedView(R.id.st_smart_clip) as SwitchCompat).isEnabled = !isShow
            (getCachedView(R.id.iv_add_tag) as ImageView).isEnabled = !isShow
            (getCachedView(R.id.add_tag) as AppCompatTextView).isEnabled = !isShow
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // Registering in onCreate rather than onViewCreated means results are received for the
            // whole fragment lifetime, not only while a view exists; onDestroy undoes it.
            EventBus.getInstance().register(this)
        }

        override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
        ): View? {
            // The two-argument inflate attaches the layout to container whenever container is
            // non-null.
            return inflater.inflate(R.layout.dialog_clip_collection_layout, container)
        }

        override fun onDestroy() {
            super.onDestroy()
            EventBus.getInstance().unregister(this)
        }

        override fun onDestroyView() {
            super.onDestroyView()
            // Without this clear, a recreated view would be served views from the destroyed tree.
            cachedViews?.clear()
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)

            // The window sits at the bottom edge, fills the width and is only as tall as its
            // content, and its background is transparent.
            dialog?.window?.apply {
                setGravity(Gravity.BOTTOM)
                setWindowAnimations(R.style.BottomDialog_Animation)
                setBackgroundDrawableResource(R.color.transparent)
                attributes = attributes?.apply {
                    width = ViewGroup.LayoutParams.MATCH_PARENT
                    height = ViewGroup.LayoutParams.WRAP_CONTENT
                }
            }

            // region 设置取消的点击事件
            val cancelClickListener = CancelClickListener(this)
            (getCachedView(R.id.tv_cancel) as TextView).setOnClickListener(cancelClickListener)
            // endregion

            // region 设置标题
            this.setTitleText(null)
            (getCachedView(R.id.et_input_title) as EditText).apply {
                // The title was just cleared with the cursor at 0, because a null text counts as
                // length 0; the filter below caps input at 120 characters and replaces any filters
                // set in the layout.
                requestFocus()
                isFocusable = true
                isFocusableInTouchMode = true
                val lengthFilter = InputFilter.LengthFilter(120)
                filters = arrayOf(lengthFilter)
                // 延迟弹起键盘
                KeyboardUtils.showKeyboardDelayed(this, 100L)
                // The watcher is added only after the title is cleared, so that clearing never
                // reaches it.
                addTextChangedListener(TitleTextWatcher(this@InnerDialog))
            }
            // endregion

            // region 智能剪藏开关
            (getCachedView(R.id.st_smart_clip) as SwitchCompat).apply {
                // The switch gets its listener even though it is hidden below, so the listener
                // only matters if the switch is shown again.
                setOnCheckedChangeListener(ClipSwitchListener(this@InnerDialog))
            }
            // endregion

            (getCachedView(R.id.iv_add_tag)
                    as ImageView).setVisibility(View.GONE)
            (getCachedView(R.id.add_tag)
                    as AppCompatTextView).setVisibility(View.GONE)
            (getCachedView(R.id.fl_tags)
                    as FlowLayout).setVisibility(View.GONE)
            (getCachedView(R.id.st_smart_clip)
                    as SwitchCompat).setVisibility(View.GONE)
            (getCachedView(R.id.iv_clip) as ImageView).visibility = View.GONE
            (getCachedView(R.id.tv_clip_switch) as AppCompatTextView).visibility = View.GONE

            (getCachedView(R.id.iv_add_tag) as ImageView).setOnClickListener(
                AddTagProxyClickListener(this)
            )
            (getCachedView(R.id.add_tag) as AppCompatTextView).setOnClickListener(AddTagTrackListener(this))
            (getCachedView(R.id.tv_confirm) as TextView).setOnClickListener(SaveClickListener(this))
        }

        /**
         * 通过 RxBus 接收剪藏结果
         */
        @Keep
        @RxBusSubscribe
        fun receiveResult(resultEldaren: EldarenClipResult) {
            // Only results with a null clipUrl are handled; any other result is ignored and leaves
            // the loading state unchanged.
            if (resultEldaren.clipUrl == null) {
                // Dismissing with state loss allowed keeps a result that arrives after the host
                // has saved its state from throwing.
                if (resultEldaren.iSClipSuccess) {
                    // 剪藏成功，关闭弹窗
                    dismissAllowingStateLoss()
                } else {
                    // 剪藏失败，显示提示
                    ToastUtils.showToast("剪藏失败", 1)
                }
                // This runs for both outcomes, so after a failure the confirm button and the
                // inputs become usable again.
                setLoadingState(false)
                // The same flag that chose between dismiss and toast picks the clip_suc or
                // clip_fail event.
                EldarenTracker.trackClipperAppOut(
                    if (resultEldaren.iSClipSuccess) "clip_suc" else "clip_fail"
                )
            }
        }

        /**
         * Creates the map lazily and calls findViewById at most once per id that is found. A
         * lookup that finds nothing is stored as null, which reads as a miss, so it is retried on
         * the next call. Before the view exists, or once it is gone, getView() is null and this
         * returns null without caching anything.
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
