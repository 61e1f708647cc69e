/*
 * Shows a bottom-anchored dialog that previews an image file, pulls palette colours from it and
 * saves the file with those colours. onViewCreated has Glide load a small bitmap, and Palette
 * turns it into swatches. showColors then draws the swatches as circles and appends hex strings to
 * colorList. The save button passes colorList to savePic, which checks quota and either launches a
 * coroutine on scope or opens a paywall. A paywall result can lead to a payment screen, and a
 * successful payment calls savePic again. Both result launchers are registered in onCreate, before
 * any launch call can happen.
 */
package com.obnevio.eldaren.fragment

import app.util.AppUtils
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import androidx.palette.graphics.Palette
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.evernote.util.ServiceLocator
import com.google.android.exoplayer2.util.UiUtils
import com.obnevio.eldaren.R
import com.obnevio.eldaren.activity.KPaymentActivity
import com.obnevio.eldaren.dialog.DialogManager
import com.obnevio.eldaren.mine.activity.PublishSettingsActivity
import com.obnevio.eldaren.mine.bean.PublishConfigInfo
import com.obnevio.eldaren.mine.viewmodel.PublishSettingsViewModel
import com.obnevio.eldaren.paywall.KPaywallDialogActivity
import com.obnevio.eldaren.util.ClipQuotaChecker
import com.obnevio.eldaren.util.EldarenTracker
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import logging.Logger2
import java.io.File
import text2.AppUtils2

class PicSaveDialogFragment : DialogFragment() {
    /**
     * Created with the fragment and cancelled in onDestroy, so save coroutines launched from
     * savePic stop when the fragment is destroyed.
     */
    val scope = UiUtils.mainScope()
    /**
     * Falls back to an empty path only when arguments is null. Any file operation then works on
     * File("").
     */
    val filePath by lazy { arguments?.getString("filePath","")?:"" }
    /**
     * The default of 1 applies only when arguments is null; a bundle without the key gives
     * getInt's 0. A value of 2 makes onDismiss finish the host activity.
     */
    private val fromWhere by lazy { arguments?.getInt("fromWhere")?: 1 }
    /**
     * Filled by showColors and read by savePic, both from the save button and after a successful
     * payment.
     */
    private val colorList = ArrayList<String>()
    /**
     * When true, every onResume reloads the config through the view model.
     */
    internal var needRefresh: Boolean = false
    internal var publishConfig: PublishConfigInfo? = null

    /**
     * ownerProducer ties the view model to this fragment rather than to the host activity.
     */
    internal val viewModel by viewModels<PublishSettingsViewModel>(
        ownerProducer = { this@PicSaveDialogFragment }
    )
    /**
     * Assigned in onCreate; calling launch before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var paywallLauncher: ActivityResultLauncher<Intent>
    private lateinit var paymentLauncher: ActivityResultLauncher<Intent>

    companion object {
        @JvmStatic
        fun newInstance(filePath:String, fromWhere:Int):PicSaveDialogFragment{
            return PicSaveDialogFragment().apply {
                arguments = Bundle().apply {
                    putString("filePath", filePath)
                    putInt("fromWhere",fromWhere)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Back presses and outside taps do not close the dialog. Only the close button and the
        // result paths call dismissAllowingStateLoss.
        setCancelable(false)
        setStyle(DialogFragment.STYLE_NO_TITLE,R.style.new_pic_dialog_style)
        // Acts only when data is null or carries extra_from. With null data, from is null, so the
        // dialog is dismissed. For RESULT_OK with from 1 or 2, payment opens with "clip_num" if
        // clip quota is gone, else "note_size". Data without extra_from leaves the dialog open.
        paywallLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()){result->
            if (result.data == null || result.data?.hasExtra("extra_from") == true) {
                val from = result.data?.getIntExtra("extra_from", 0)
                if (result.resultCode == Activity.RESULT_OK && (from == 2 || from == 1)) {
                    launchPayment(
                        requireActivity(),
                        if (!ClipQuotaChecker.hasClipQuota()) "clip_num" else "note_size"
                    )
                } else {
                    dismissAllowingStateLoss()
                }
            }
        }
        paymentLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val logger = Logger2
            // The message, which includes an account lookup, is only built when the logger accepts
            // this level.
            if (logger.isLoggable(6, null)) {
                logger.log(
                    6,
                    null,
                    null,
                    "paymentLauncher registerForActivityResult ${result.resultCode},${result.data},${ServiceLocator.accountManager().account.info().accountSummary()}"
                )
            }
            // The retry passes through savePic's quota check again. If the quota still fails, the
            // paywall opens once more.
            if (result.resultCode == Activity.RESULT_OK) {
                savePic(colorList)
            }else{
                // On a failed or cancelled payment, shows a custom long toast at the top, offset
                // 80 px, then closes the dialog.
                val context = requireContext()
                val view: View =
                    LayoutInflater.from(context).inflate(R.layout.layout_toast_clip_result, null)
                val toast = Toast(context)
                toast.setView(view)
                val content: TextView = view.findViewById(R.id.tv_content)
                content.text = context.getString(R.string.eldaren_clip_faile)
                content.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_clip_failed, 0, 0, 0)
                toast.duration = Toast.LENGTH_LONG
                toast.setGravity(Gravity.TOP, 0, 80)
                toast.show()
                dismissAllowingStateLoss()
            }
        }
    }

    private fun launchPayment(context: Context, productType:String) {
        val intent = KPaymentActivity.createIntent(context, productType);
        paymentLauncher.launch(intent);
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_fragment_pic_save,container,false)
    }

    override fun onDestroy() {
        super.onDestroy()
        scope.cancel()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Undoes the DialogManager.addDialog call made in onViewCreated.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        DialogManager.removeDialog(dialog)
        if(fromWhere == 2){
            activity?.finish()
        }
    }

    override fun onResume() {
        super.onResume()
        if (needRefresh) {
            viewModel.loadConfigInfo()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EldarenTracker.trackClipperApp("pop", false);
        dialog?.run {
            DialogManager.addDialog(this)
            // The edited attributes are assigned back to the window so the bottom gravity and full
            // width take effect.
            window?.run{
                decorView.setPadding(0, 0, 0, 0)
                //获取到窗口属性
                val attributes = attributes
                attributes?.gravity = Gravity.BOTTOM
                attributes?.width = ViewGroup.LayoutParams.MATCH_PARENT
                attributes?.height = ViewGroup.LayoutParams.WRAP_CONTENT
                this.attributes = attributes
            }
        }
        view.findViewById<AppCompatImageView>(R.id.iv_close).setOnClickListener {
            dismissAllowingStateLoss()
        }
        // override caps the decoded size at 67x126 dp, so both the preview and Palette work on a
        // small bitmap rather than the full file.
        Glide.with(this).asBitmap().load(File(filePath)).override(UiUtils.dpToPx(67),UiUtils.dpToPx(126)).into(object : CustomTarget<Bitmap>() {
            override fun onLoadCleared(placeholder: Drawable?) {
            }

            override fun onResourceReady(
                resource: Bitmap,
                transition: Transition<in Bitmap>?
            ) {
                requireView().findViewById<AppCompatImageView>(R.id.iv_pic).setImageBitmap(resource)
                val scope = Palette.from(resource)
                // generate runs asynchronously and reports to this callback. A null palette
                // reaches showColors as null, which only clears the colour row.
                scope.generate {p->
                    showColors(
                        p?.run {
                            listOf(
                                dominantSwatch,
                                vibrantSwatch,
                                lightVibrantSwatch,
                                darkVibrantSwatch,
                                mutedSwatch,
                                lightMutedSwatch,
                                darkMutedSwatch
                            )
                        }
                    )
                }
            }
        })

        view.findViewById<AppCompatButton>(R.id.btn_save).setOnClickListener{
            // The button stays hidden and the progress bar stays visible even when savePic opens
            // the paywall instead of saving.
            view.findViewById<AppCompatButton>(R.id.btn_save).visibility = View.GONE
            view.findViewById<ContentLoadingProgressBar>(R.id.pb_upload).visibility = View.VISIBLE
            savePic(colorList)
        }

        viewModel.getCollectorInfosLiveData().observe(viewLifecycleOwner, PicClipListObserver(this))
        viewModel.getConfigInfoLiveData().observe(viewLifecycleOwner, PublishConfigObserver3(this))
        // Collector info is requested once per view creation. Config is loaded only when onResume
        // sees needRefresh.
        viewModel.loadCollectorInfo()

        view.findViewById<TextView>(R.id.tv_btn_change_shop).setOnClickListener {
            PublishSettingsActivity.start(requireActivity())
        }
    }

    private fun savePic(list: List<String>) {
        // File.length() returns 0 for a missing file, so the quota check then sees a zero size.
        if (ClipQuotaChecker.canUploadFile(File(filePath).length())) {
            AppUtils.logDebug("savePic: colors = $list")
            scope.launch { picSaveToCollectionCoroutine(File(filePath), list) }
        }else{
            // The reason is "clip_num" when no clip quota remains, otherwise "file_size".
            // extra_from 1 is a value the paywall callback accepts.
            val from = if (!ClipQuotaChecker.hasClipQuota()) "clip_num" else "file_size"
            val intent = KPaywallDialogActivity.buildIntent(requireActivity(), from);
            intent.putExtra("extra_from", 1);
            paywallLauncher.launch(intent)
        }
    }

    fun showColors(colors: List<Palette.Swatch?>?) {
        requireView().findViewById<LinearLayout>(R.id.ll_color).removeAllViews()
        // Keeps the rgb of non-null swatches and drops duplicates. For example, three swatches
        // with rgb values A, A and B leave two distinct colours; that is fewer than 3, so no
        // circle or hex is added.
        colors?.asSequence()?.mapNotNull { it?.rgb }?.distinct()?.toList()?.run {
            AppUtils.logDebug("color size = ${this.size}")
            if (size >= 3) {
                forEach {
                    requireView().findViewById<LinearLayout>(R.id.ll_color).addView(
                        View(context).apply {
                            background = GradientDrawable().apply {
                                setColor(it)
                                cornerRadius = UiUtils.dpToPx(11).toFloat()
                            }
                        },
                        ViewGroup.MarginLayoutParams(
                            UiUtils.dpToPx(22),
                            UiUtils.dpToPx(22)
                        ).apply {
                            // Every circle, including the first, gets a 35 dp start margin.
                            marginStart = UiUtils.dpToPx(35)
                        })
                    val rgb = AppUtils2.colorToRgb(it)
                    // Packs rgb[0], rgb[1] and rgb[2] into one 24-bit value. Components 0x00, 0x0A
                    // and 0x0B give 0xA0B, so toHexString returns "a0b".
                    var hex = Integer.toHexString(rgb[0] shl 16 or (rgb[1] shl 8) or rgb[2])
                    val length = hex.length
                    // pad to six hex digits
                    if (length < 6) {
                        // Pads with leading zeros to six digits: "a0b" has length 3, so "000" is
                        // prepended, giving "#000a0b". The length is at least 1, so at most five
                        // zeros are needed.
                        hex = "00000".substring(0, 6 - length) + hex
                    }
                    colorList.add("#$hex")
                }
            }
        }
    }
}
