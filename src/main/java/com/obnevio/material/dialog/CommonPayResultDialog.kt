/*
 * Shows a payment success or failure result built from a PayStatusDialogInfo that is read back
 * from the fragment arguments, so the content survives the dialog being recreated. Callers go
 * through show or showWithCallback, which put the type and the info into the arguments and add the
 * dialog with a commit that allows state loss. The close callback is held only in a field. After
 * recreation through the no-argument constructor it is therefore null, unless setOnCloseListener
 * sets it again.
 */
package com.obnevio.material.dialog

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.obnevio.eldaren.R

/**
 * Payment result dialog. Its arguments are "key_type" ("type_success" or "type_failure", which
 * picks the icon and title used when the info sets none) and "key_info", a PayStatusDialogInfo.
 * The close icon dismisses and calls onClose; the button dismisses and calls onButtonClick, or
 * onClose when that is unset.
 */
class CommonPayResultDialog(private var onClose: (() -> Unit)?) : DialogFragment() {

    constructor() : this(null)

    var onButtonClick: (() -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_common_pay_result, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Any value but "type_success", including missing arguments, is treated as a failure.
        val success = arguments?.getString("key_type") == TYPE_SUCCESS
        // Missing info falls back to an empty PayStatusDialogInfo, so every field takes its
        // default icon or title, or is hidden.
        val info = arguments?.getParcelable<PayStatusDialogInfo>("key_info") ?: PayStatusDialogInfo()
        // A background drawable wins over a background colour; with both 0 the layout's own
        // background stays.
        if (info.background != 0) {
            view.setBackgroundResource(info.background)
        } else if (info.backgroundColor != 0) {
            view.setBackgroundColor(info.backgroundColor)
        }
        val close = view.findViewById<ImageView>(R.id.pay_result_close)
        if (info.closeIcon != 0) close.setImageResource(info.closeIcon)
        close.setOnClickListener {
            dismissAllowingStateLoss()
            onClose?.invoke()
        }
        val icon = if (info.icon != 0) info.icon else if (success) R.drawable.pay_success_icon else R.drawable.pay_fail_icon
        view.findViewById<ImageView>(R.id.pay_result_icon).setImageResource(icon)
        // Only a null title falls back to the default. An empty title string is kept, and setText
        // then hides the view.
        val title = info.title ?: getString(if (success) R.string.pay_result_success_title else R.string.pay_result_failure_title)
        setText(view, R.id.pay_result_header, info.header, 0)
        setText(view, R.id.pay_result_title, title, info.titleColor)
        setText(view, R.id.pay_result_subtitle, info.subtitle, 0)
        setText(view, R.id.pay_result_status, info.statusText, 0)
        setText(view, R.id.pay_result_description, info.description, info.descriptionColor)
        setText(view, R.id.pay_result_message, info.message, 0)
        setText(view, R.id.pay_result_hint, info.hint, 0)
        val button = view.findViewById<TextView>(R.id.pay_result_button)
        button.text = info.buttonText ?: getString(R.string.back)
        // With a background colour set, buttonColor is the text colour; otherwise it is the
        // background and buttonTextColor the text colour.
        val background = if (info.buttonBackgroundColor != 0) info.buttonBackgroundColor else info.buttonColor
        // Example: buttonColor red, with buttonBackgroundColor and buttonTextColor both 0, paints
        // a red background and keeps the layout's text colour. Setting buttonBackgroundColor to
        // white as well gives a white background with red text.
        val textColor = if (info.buttonTextColor != 0) info.buttonTextColor
        else if (info.buttonBackgroundColor != 0) info.buttonColor else 0
        // The value 0 means unset here, so colour 0x00000000 is never applied.
        if (background != 0) button.setBackgroundColor(background)
        if (textColor != 0) button.setTextColor(textColor)
        button.setOnClickListener {
            // Dismisses before calling back, with state loss allowed, so dismissing does not throw
            // after the state has been saved.
            dismissAllowingStateLoss()
            (onButtonClick ?: onClose)?.invoke()
        }
    }

    private fun setText(root: View, id: Int, text: String?, color: Int) {
        val view = root.findViewById<TextView>(id)
        // Null or empty text hides the view; a colour of 0 keeps the layout's text colour.
        view.visibility = if (TextUtils.isEmpty(text)) View.GONE else View.VISIBLE
        view.text = text
        if (color != 0) view.setTextColor(color)
    }

    companion object {
        private const val TYPE_SUCCESS = "type_success"
        private const val TYPE_FAILURE = "type_failure"
        private const val TAG = "CommonPayResultDialog"

        /**
         * Replaces the close callback, for example after recreation has dropped the one given to
         * the constructor.
         */
        fun setOnCloseListener(dialog: CommonPayResultDialog, listener: (() -> Unit)?) {
            dialog.onClose = listener
        }

        /** Shows a failure result. */
        fun show(fragmentManager: FragmentManager, info: PayStatusDialogInfo, onClose: (() -> Unit)?) {
            showTyped(fragmentManager, info, TYPE_FAILURE, onClose)
        }

        /** Shows a success result; callback runs when the dialog is closed by its icon or button. */
        fun showWithCallback(fragmentManager: FragmentManager, info: PayStatusDialogInfo, callback: () -> Unit) {
            showTyped(fragmentManager, info, TYPE_SUCCESS, callback)
        }

        private fun showTyped(fragmentManager: FragmentManager, info: PayStatusDialogInfo, type: String, onClose: (() -> Unit)?) {
            val dialog = CommonPayResultDialog(onClose)
            dialog.arguments = Bundle().apply {
                putString("key_type", type)
                putParcelable("key_info", info)
            }
            // Added with no container view. Each call adds a new dialog under the same tag, and an
            // earlier dialog with that tag is not removed.
            fragmentManager.beginTransaction().add(dialog, TAG).commitAllowingStateLoss()
        }
    }
}
