/*
 * Fills and styles a data-bound footer layout from the signature view model and the constructor
 * flags, then measures it and lays it out once during construction. The measured height is public
 * so a caller can reserve that much space below the content. draw2 later renders the laid-out view
 * into a new bitmap and stretches it across the bottom strip of the target canvas. All view state
 * is fixed in init, so view model values that change afterwards are not shown.
 */
package longimage

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import com.evernote.Evernote
import com.evernote.ui.helper.ScreenUtils
import com.evernote.ui.long_image.signature.SignatureSelectorViewModel
import com.google.android.exoplayer2.util.UiUtils
import com.obnevio.eldaren.R
import com.obnevio.eldaren.databinding.LongImageFooterBinding

class SignatureFooter(
    private val bitmap: Bitmap?,
    private val showQrCode: Boolean,
    private val qrContent: String?,
    private val darkTheme: Boolean,
    private val signatureViewModel: SignatureSelectorViewModel
) : CanvasPainter {

    /**
     * The QR image is requested at this size in both dimensions.
     */
    private val qrSize = UiUtils.dpToPx(76)

    private val context = Evernote.getEvernoteApplicationContext()

    /**
     * Inflated with no parent, so nothing attaches or measures it except the calls at the end of
     * init.
     */
    private val binding = DataBindingUtil.inflate<LongImageFooterBinding>(
        LayoutInflater.from(context),
        R.layout.long_image_footer,
        null,
        false
    )

    private var width: Int
    /**
     * Set once in init from the measured layout and read by callers that size the output bitmap's
     * bottom margin.
     */
    var height: Int
        private set

    init {
        binding.setViewModel(signatureViewModel)

        if (showQrCode) {
            binding.cardQrcode.visibility = View.VISIBLE

            val blackColor = Color.parseColor("#000000")
            val whiteColor = Color.parseColor("#ffffff")
            // The two parsed colors and the other fixed arguments go straight to
            // ScreenUtils.createQrCode; qrContent is passed as given, even when null.
            val qrCodeBitmap = ScreenUtils.createQrCode(
                qrContent,
                qrSize,
                qrSize,
                null,
                null,
                "2",
                blackColor,
                whiteColor
            )
            // When no QR bitmap comes back, the card stays visible but its image is left as the
            // layout defines it.
            if (qrCodeBitmap != null) {
                binding.ivQrCode.setImageBitmap(qrCodeBitmap)
            }

            // The cast requires tvClaim's parent to supply LinearLayout params; assigning the
            // params back is what makes the view apply the new margin.
            val params = binding.tvClaim.layoutParams as LinearLayout.LayoutParams
            params.topMargin = UiUtils.dpToPx(10)
            binding.tvClaim.layoutParams = params
        } else {
            binding.cardQrcode.visibility = View.GONE

            val params = binding.tvClaim.layoutParams as LinearLayout.LayoutParams
            params.topMargin = UiUtils.dpToPx(16)
            binding.tvClaim.layoutParams = params
        }

        // The small logo and its label appear only when there is no QR card, so exactly one of the
        // two branding blocks is shown.
        binding.ivEverNoteSmall.visibility = if (showQrCode) {
            View.GONE
        } else View.VISIBLE

        binding.tvEverNote.visibility = if (showQrCode) {
            View.GONE
        } else View.VISIBLE

        // Every flag below is tested with == true, so a null value counts as false and hides the
        // view.
        val watermarkDisabled = signatureViewModel.watermarkDisabled.value
        binding.tvCreateTime.visibility = if (watermarkDisabled == true) {
            View.VISIBLE
        } else View.GONE

        val nickName = signatureViewModel.nickname.value ?: ""
        binding.tvNickname.text = context.getString(R.string.preview_long_image_nickname_from, nickName)
        binding.tvNickname.visibility = if (signatureViewModel.watermarkEnabled.value == true) {
            View.VISIBLE
        } else View.GONE

        binding.tvNoteCount.text = context.getString(
            R.string.preview_long_image_note_count_2,
            signatureViewModel.noteCount
        )

        binding.tvRegisterDuration.visibility = if (signatureViewModel.previewWatermarkEnabled.value == true) {
            View.VISIBLE
        } else View.GONE

        binding.tvNoteCount.visibility = if (signatureViewModel.previewWatermarkDisabled.value == true) {
            View.VISIBLE
        } else View.GONE

        // The dot shows only when both preview flags are true, because it sits between the two
        // entries those flags control.
        val showTraceLayout = signatureViewModel.previewWatermarkEnabled.value == true &&
            signatureViewModel.previewWatermarkDisabled.value == true
        binding.ivDot.visibility = if (showTraceLayout) {
            View.VISIBLE
        } else View.GONE

        // Dark mode gives all texts one shared color and uses the non-light logo; light mode uses
        // three text colors.
        if (darkTheme) {
            binding.tvScanTip.setTextColor(ContextCompat.getColor(context, R.color.yxcommon_day_b3b3b3))
            binding.tvQrCodeEverNote.setTextColor(ContextCompat.getColor(context, R.color.yxcommon_day_b3b3b3))
            binding.tvEverNote.setTextColor(ContextCompat.getColor(context, R.color.yxcommon_day_b3b3b3))
            binding.tvNickname.setTextColor(ContextCompat.getColor(context, R.color.yxcommon_day_b3b3b3))
            binding.tvCreateTime.setTextColor(ContextCompat.getColor(context, R.color.yxcommon_day_b3b3b3))
            binding.tvRegisterDuration.setTextColor(ContextCompat.getColor(context, R.color.yxcommon_day_b3b3b3))
            binding.tvNoteCount.setTextColor(ContextCompat.getColor(context, R.color.yxcommon_day_b3b3b3))
            binding.ivEverNote.setImageResource(R.drawable.ic_preview_long_image_logo)
            binding.ivEverNoteSmall.setImageResource(R.drawable.ic_preview_long_image_logo)
        } else {
            binding.tvScanTip.setTextColor(ContextCompat.getColor(context, R.color.yxcommon_day_7e7e7e))
            binding.tvQrCodeEverNote.setTextColor(ContextCompat.getColor(context, R.color.yxcommon_day_7e7e7e))
            binding.tvEverNote.setTextColor(ContextCompat.getColor(context, R.color.yxcommon_day_383838))
            binding.tvNickname.setTextColor(ContextCompat.getColor(context, R.color.yxcommon_day_a7a7a7))
            binding.tvCreateTime.setTextColor(ContextCompat.getColor(context, R.color.yxcommon_day_a7a7a7))
            binding.tvRegisterDuration.setTextColor(ContextCompat.getColor(context, R.color.yxcommon_day_a7a7a7))
            binding.tvNoteCount.setTextColor(ContextCompat.getColor(context, R.color.yxcommon_day_a7a7a7))
            binding.ivEverNote.setImageResource(R.drawable.ic_preview_long_image_logo_light)
            binding.ivEverNoteSmall.setImageResource(R.drawable.ic_preview_long_image_logo_light)
        }

        // Applies the pending bindings synchronously, so the text and visibility they set are in
        // place before the view is measured below.
        binding.executePendingBindings()

        val displayMetrics = context.resources.displayMetrics
        val screenWidth = displayMetrics.widthPixels
        // Width is forced to the content bitmap's width, or to the screen width when no bitmap is
        // given.
        val widthMeasureSpec =
            View.MeasureSpec.makeMeasureSpec(bitmap?.width ?: screenWidth, View.MeasureSpec.EXACTLY)
        // AT_MOST with the largest size a MeasureSpec can hold lets the layout take whatever
        // height its content needs.
        val heightMeasureSpec =
            View.MeasureSpec.makeMeasureSpec((1 shl 30) - 1, View.MeasureSpec.AT_MOST)
        binding.root.measure(widthMeasureSpec, heightMeasureSpec)

        width = binding.root.measuredWidth
        height = binding.root.measuredHeight

        // Without this layout pass, the later draw call would have no positioned children to
        // render.
        binding.root.layout(0, 0, width, height)
    }

    override fun draw2(canvas: Canvas) {
        // A new ARGB_8888 bitmap is rendered on every call and is not kept.
        val target = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val c = Canvas(target)
        binding.root.draw(c)

        // Anchors the footer to the canvas bottom, e.g. a 1800 px canvas and a 400 px footer give
        // top 1400.
        val top = canvas.height - height
        val src = Rect(0, 0, target.width, target.height)
        // The destination spans the full canvas width, so the footer is scaled horizontally if the
        // canvas is wider or narrower than the measured width.
        val dst = Rect(0, top, canvas.width, canvas.height)
        canvas.drawBitmap(target, src, dst, Paint())
    }
}
