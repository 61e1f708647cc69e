/*
 * Shows a centered, full-width dialog that explains a subscription purchase. Callers use show,
 * which packs the recurring flag, the year-SKU flag and the price into the fragment's arguments.
 * onViewCreated reads them back. Only for recurring purchases does it fill the first instruction
 * paragraph with the period text and the price; otherwise it hides that title and description.
 * onStart sizes the window and lets a touch outside dismiss it. The close button dismisses through
 * a weakly held reference.
 */
package com.obnevio.eldaren.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.obnevio.eldaren.R
import java.lang.ref.WeakReference

class SubscriptionInstructionsDialog : DialogFragment() {
    /**
     * These getters look the views up on each access and throw if the view does not exist yet or
     * the id is absent. Use them only between onViewCreated and onDestroyView.
     */
    private val subscription_instructions_btn_close get() = requireView().findViewById<View>(R.id.subscription_instructions_btn_close)!!
    private val ordering_instructions_title_0 get() = requireView().findViewById<View>(R.id.ordering_instructions_title_0)!!
    private val ordering_instructions_desc_0 get() = requireView().findViewById<android.widget.TextView>(R.id.ordering_instructions_desc_0)!!
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style is set in onCreate, before the dialog is built, so it applies to the dialog
        // window.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.public_notebook_dialog_style)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_subscription_instructions, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // The window setup runs inside runCatching, so any exception here is swallowed and the
        // default window layout is kept.
        runCatching {
            val params: WindowManager.LayoutParams? = dialog?.window?.attributes
            params?.gravity = Gravity.CENTER
            params?.width = ViewGroup.LayoutParams.MATCH_PARENT
            params?.height = ViewGroup.LayoutParams.WRAP_CONTENT
            // The changed attributes are assigned back so the window applies the new gravity and
            // size.
            dialog?.window?.attributes = params
            dialog?.setCanceledOnTouchOutside(true)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        subscription_instructions_btn_close?.setOnClickListener(SubscriptionCloseListener(this))

        // Missing arguments fall back to false, false and an empty price, which takes the hidden
        // branch.
        val isRecurring = arguments?.getBoolean(EXTRA_IS_RECURRING, false) ?: false
        val isYearSku = arguments?.getBoolean(EXTRA_IS_YEAR_SKU, false) ?: false
        val price = arguments?.getString(EXTRA_PRICE) ?: ""
        if (isRecurring) {
            val timePriceInfo = if (isYearSku) {
                getString(R.string.yx_payment_year)
            } else {
                getString(R.string.yx_payment_month)
            }
            // For example, a recurring year SKU with price 68 fills the template with the year
            // text first and then 68. The template's placeholders must take the arguments in that
            // order.
            ordering_instructions_desc_0.text = String.format(getString(R.string.subscription_instructions_desc_0), timePriceInfo, price)
            ordering_instructions_title_0.visibility = View.VISIBLE
            ordering_instructions_desc_0.visibility = View.VISIBLE
        } else {
            // Both views are hidden, so a non-recurring purchase shows no first paragraph at all.
            ordering_instructions_title_0.visibility = View.GONE
            ordering_instructions_desc_0.visibility = View.GONE
        }

    }

    /**
     * The dialog is held weakly, so the listener does not keep the fragment reachable. Once the
     * reference is cleared, a click does nothing.
     */
    private class SubscriptionCloseListener(dialog: SubscriptionInstructionsDialog) : View.OnClickListener {

        private val dialogRef: WeakReference<SubscriptionInstructionsDialog> = WeakReference(dialog)

        override fun onClick(v: View) {
            dialogRef.get()?.dismissAllowingStateLoss()
        }

    }

    companion object {

        private const val EXTRA_IS_RECURRING = "extra_is_recurring"

        private const val EXTRA_IS_YEAR_SKU = "extra_is_year_sku"

        private const val EXTRA_PRICE = "extra_price"

        @JvmStatic
        fun show(activity: FragmentActivity, isRecurring: Boolean, isYearSku: Boolean, price: String?) {
            SubscriptionInstructionsDialog().apply {
                Bundle().apply {
                    putBoolean(EXTRA_IS_RECURRING, isRecurring)
                    putBoolean(EXTRA_IS_YEAR_SKU, isYearSku)
                    putString(EXTRA_PRICE, price)
                    arguments = this
                }
            }.run {
                show(activity.supportFragmentManager, "SubscriptionInstructionsDialog")
            }
        }
    }

}
