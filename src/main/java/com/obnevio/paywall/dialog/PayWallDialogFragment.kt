package com.obnevio.paywall.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.obnevio.eldaren.R
import com.obnevio.paywall.model.PayWallInfo

/**
 * Paywall for one paid item (a library picture, a cloud font): its picture and texts, an upgrade
 * button and a single-purchase button. The PayWallInfo comes in the "key_pay_wall_info" argument;
 * clicks go to the [Listener] or [Callback] it was shown with. The price, title and picture
 * details can be changed while it shows.
 */
class PayWallDialogFragment : BottomSheetDialogFragment() {

    /** Paywall events, for screens that sell through the upgrade button or a single purchase. */
    interface Listener {
        fun onCloseClick()
        fun onKnowVipDetailClick()
        fun onViewClick(view: View)
        fun onUpgradeMaterialVipClick(fragment: DialogFragment)
        fun onUseEverCoinClick()
    }

    /** Paywall events, for screens that also track the dismissal and show the item's terms. */
    interface Callback {
        fun onUpsellAccepted(fragment: DialogFragment)
        fun onUseEverCoinClick()
        fun onCloseClick()
        fun onUpsellDismissed()
        fun onTermsClick(view: View)
    }

    private var listener: Listener? = null
    private var callback: Callback? = null
    // Set once the user took an offer, so closing afterwards is no dismissal of the upsell.
    private var accepted = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_pay_wall, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val info = arguments?.getSerializable(KEY_INFO) as PayWallInfo? ?: return
        val thumb = view.findViewById<ImageView>(R.id.pay_wall_thumb)
        if (TextUtils.isEmpty(info.thumbUrl)) {
            thumb.visibility = View.GONE
        } else {
            Glide.with(thumb).load(info.thumbUrl).into(thumb)
            // imageRatio is width / height; the picture keeps it at the dialog's width.
            if (info.imageRatio > 0) {
                thumb.post { thumb.layoutParams.height = (thumb.width / info.imageRatio).toInt(); thumb.requestLayout() }
            }
        }
        thumb.setOnClickListener { listener?.onViewClick(it) }
        updateTitle(info.title)
        setText(view.findViewById(R.id.pay_wall_desc), info.desc)
        view.findViewById<TextView>(R.id.pay_wall_desc).setOnClickListener { listener?.onKnowVipDetailClick() }
        setText(view.findViewById(R.id.pay_wall_btn_title), info.btnTitle)
        setText(view.findViewById(R.id.pay_wall_btn_desc), info.btnDesc)
        updatePrice(info.price)
        view.findViewById<View>(R.id.pay_wall_image_info).setOnClickListener { callback?.onTermsClick(it) }
        view.findViewById<View>(R.id.pay_wall_close).setOnClickListener {
            listener?.onCloseClick()
            callback?.onCloseClick()
            dismissAllowingStateLoss()
        }
        view.findViewById<View>(R.id.pay_wall_upgrade).setOnClickListener {
            accepted = true
            listener?.onUpgradeMaterialVipClick(this)
            callback?.onUpsellAccepted(this)
        }
        view.findViewById<View>(R.id.pay_wall_single_purchase).setOnClickListener {
            accepted = true
            listener?.onUseEverCoinClick()
            callback?.onUseEverCoinClick()
            dismissAllowingStateLoss()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (!accepted) callback?.onUpsellDismissed()
    }

    /** Shows the single-purchase price, e.g. 9.9; 0 or less hides it. */
    fun updatePrice(price: Float) {
        val view = view ?: return
        val priceView = view.findViewById<TextView>(R.id.pay_wall_price)
        priceView.visibility = if (price > 0) View.VISIBLE else View.GONE
        priceView.text = "${getString(R.string.ever_coin)} $price"
    }

    fun updateTitle(title: String?) {
        setText(view?.findViewById(R.id.pay_wall_title) ?: return, title)
    }

    /** Shows the picture's size and its file details, e.g. "1920 X 1080 px" and "2M - jpg". */
    fun updateImageInfo(size: String, detail: String) {
        val view = view ?: return
        setText(view.findViewById(R.id.pay_wall_image_size), size)
        setText(view.findViewById(R.id.pay_wall_image_detail), detail)
    }

    private fun setText(textView: TextView, text: String?) {
        textView.visibility = if (TextUtils.isEmpty(text)) View.GONE else View.VISIBLE
        textView.text = text
    }

    companion object {
        private const val KEY_INFO = "key_pay_wall_info"
        private const val TAG = "PayWallDialogFragment"

        private fun newInstance(info: PayWallInfo) = PayWallDialogFragment().apply {
            arguments = Bundle().apply { putSerializable(KEY_INFO, info) }
        }

        fun showPayWall(fragmentManager: FragmentManager, info: PayWallInfo, listener: Listener): PayWallDialogFragment =
            newInstance(info).also {
                it.listener = listener
                it.show(fragmentManager, TAG)
            }

        fun showDialog(fragmentManager: FragmentManager, info: PayWallInfo, callback: Callback): PayWallDialogFragment =
            newInstance(info).also {
                it.callback = callback
                it.show(fragmentManager, TAG)
            }
    }
}
