package com.obnevio.paywall.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.obnevio.eldaren.R

/**
 * Upsell sheet of an AI feature (dialog_ai_paywall): icon, title and subtitle, a "view all" link,
 * the upgrade button (operate title over the upgrade text) and an optional "or buy" link. Each
 * text left unset (0) is hidden. Closing it by its icon, by back or outside calls the dismiss
 * listener; onDismiss runs whenever it goes away.
 */
class PayWallDialog : BottomSheetDialogFragment() {

    private var config: Builder? = null
    // Set once an offer was taken, so its closing is no dismissal of the upsell.
    private var accepted = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_ai_paywall, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val config = config ?: return dismissAllowingStateLoss()
        val logo = view.findViewById<ImageView>(R.id.logo)
        if (config.icon != 0) logo.setImageResource(config.icon) else logo.visibility = View.GONE
        setText(view, R.id.title, config.title)
        setText(view, R.id.desc, config.subTitle)
        setText(view, R.id.detail, config.viewAllText)
        setText(view, R.id.tv_action_title, config.operateTitle)
        setText(view, R.id.tv_action_desc, config.upgradeText)
        setText(view, R.id.other_buy, config.orBuyText)
        view.findViewById<View>(R.id.detail).setOnClickListener { config.viewAllListener?.invoke() }
        view.findViewById<View>(R.id.buy).setOnClickListener {
            accepted = true
            config.upgradeListener?.invoke()
            dismissAllowingStateLoss()
        }
        view.findViewById<View>(R.id.other_buy).setOnClickListener {
            accepted = true
            config.buyListener?.invoke()
            dismissAllowingStateLoss()
        }
        view.findViewById<View>(R.id.close).setOnClickListener { dismissAllowingStateLoss() }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (!accepted) config?.dismissListener?.invoke()
        config?.onDismiss?.invoke()
    }

    private fun setText(root: View, id: Int, @StringRes text: Int) {
        val view = root.findViewById<TextView>(id)
        if (text == 0) view.visibility = View.GONE else view.setText(text)
    }

    class Builder {
        @DrawableRes internal var icon = 0
        @StringRes internal var title = 0
        @StringRes internal var subTitle = 0
        @StringRes internal var operateTitle = 0
        @StringRes internal var upgradeText = 0
        @StringRes internal var orBuyText = 0
        @StringRes internal var viewAllText = 0
        /** The kind of upsell the caller gives; the sheet looks the same for every kind. */
        internal var type = 0
        internal var upgradeListener: (() -> Unit)? = null
        internal var buyListener: (() -> Unit)? = null
        internal var viewAllListener: (() -> Unit)? = null
        internal var dismissListener: (() -> Unit)? = null
        internal var onDismiss: (() -> Unit)? = null

        fun setIcon(@DrawableRes icon: Int) { this.icon = icon }
        fun setTitle(@StringRes title: Int) { this.title = title }
        fun setSubTitle(@StringRes subTitle: Int) { this.subTitle = subTitle }
        fun setType(type: Int) { this.type = type }
        fun setOperateTitle(@StringRes operateTitle: Int) { this.operateTitle = operateTitle }
        fun setUpgradeText(@StringRes upgradeText: Int) { this.upgradeText = upgradeText }
        fun setOrBuyText(@StringRes orBuyText: Int) { this.orBuyText = orBuyText }
        fun setViewAllText(@StringRes viewAllText: Int) { this.viewAllText = viewAllText }
        fun setUpgradeListener(listener: () -> Unit) { upgradeListener = listener }
        fun setBuyListener(listener: () -> Unit) { buyListener = listener }
        fun setViewAllListener(listener: () -> Unit) { viewAllListener = listener }
        fun setDismissListener(listener: () -> Unit) { dismissListener = listener }
        fun setOnDismiss(listener: (() -> Unit)?) { onDismiss = listener }

        fun build() = PayWallDialog().also { it.config = this }
    }
}

/** Shows the sheet when there is a fragment manager to show it in. */
fun PayWallDialog.show(manager: FragmentManager?, tag: String?) {
    manager?.let { show(it, tag) }
}
