/*
 * Shows a payment result full-screen. The logo, the title (repeated in the toolbar), the
 * description and a single action button all come from the PayResultConfig passed to the
 * constructor. Taps on the action and on the toolbar back arrow go to listener objects built with
 * this dialog. The config is never saved, so an instance recreated with the no-arg constructor
 * gets an empty config and closes itself in onCreate. The window fills the screen and has a white
 * status bar with dark icons over a black navigation bar.
 */
package com.obnevio.eldaren.dialog

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.obnevio.eldaren.R

/**
 * 支付结果 Dialog
 */
class PayResultDialog(val config: PayResultConfig) : DialogFragment() {
    /**
     * Gives the fragment manager a no-arg constructor for re-instantiation. The default config it
     * passes has 0 resource ids and empty strings.
     */
    constructor() : this(PayResultConfig())

    private var viewCache: HashMap<Int, View?>? = null

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setStyle(
            STYLE_NORMAL,
            R.style.fullscreen_dialog_style
        )
        // Re-created by the fragment manager (a rotation, a restored process), the dialog has lost
        // the result it was built to show and its actions, so it closes.
        if (bundle != null) dismissAllowingStateLoss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_pay_result, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewCache?.clear()
    }

    /**
     * Hard casts require the layout to contain each id with the matching widget type. A missing or
     * different view throws here.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (findCachedView(R.id.logo) as AppCompatImageView).setImageResource(config.logoRes)

        (findCachedView(R.id.title) as AppCompatTextView).text = config.title

        (findCachedView(R.id.toolbar_payment_result_title) as TextView).text = config.title

        (findCachedView(R.id.desc) as AppCompatTextView).text = config.description

        (findCachedView(R.id.action) as AppCompatTextView).background =
            ContextCompat.getDrawable(view.context, config.actionBackgroundRes)

        (findCachedView(R.id.action) as AppCompatTextView).text = config.actionText

        (findCachedView(R.id.action) as AppCompatTextView).setTextColor(config.actionTextColor)

        (findCachedView(R.id.action) as AppCompatTextView).setOnClickListener(
            ActionClickListener(
                this,
            )
        )

        (findCachedView(R.id.toolbar_back) as Toolbar).setNavigationOnClickListener(
            PayResultCancelListener(
                this,
            )
        )

        // In a DialogFragment the dialog and its window already exist by onViewCreated, which the
        // non-null assertions rely on.
        val window = dialog!!.window!!
        val params = window.getAttributes()
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.height = ViewGroup.LayoutParams.MATCH_PARENT
        window.setAttributes(params)
        // 由窗口绘制系统栏背景
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        val background = resources.getColor(R.color.white)
        // The navigation bar is set to black, and the status bar uses R.color.white so that it
        // matches the page.
        window.navigationBarColor = Color.BLACK
        window.statusBarColor = background
        //设置状态栏为亮色
        val decor = window.decorView
        // This assignment replaces every other systemUiVisibility flag and keeps only dark status
        // bar icons on the white bar.
        decor.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }


    /**
     * Plain holder filled in before the dialog is built. Text defaults to empty strings, and
     * resource ids and the text color default to 0.
     */
    class PayResultConfig {
        @DrawableRes
        var logoRes: Int = 0
        var title: String = ""
        var description: String = ""
        var actionText: String = ""
        @DrawableRes
        var actionBackgroundRes: Int = 0
        @ColorInt
        var actionTextColor: Int = 0

        /**
         * Optional callbacks carried with the config, where null means there is no action.
         */
        var primaryAction: (() -> Unit)? = null
        var secondaryAction: (() -> Unit)? = null
    }

    /**
     * Same lookup as in KPaymentDialog: the map is created lazily, null results are searched again
     * on each call, and the method returns null when no view exists.
     */
    private fun findCachedView(viewId: Int): View? {
        if (viewCache == null) viewCache = HashMap()
        var view = viewCache!![viewId]
        if (view == null) {
            view = this.view ?: return null
            view = view.findViewById(viewId)
            viewCache!!.put(viewId, view)
        }
        return view
    }
}
