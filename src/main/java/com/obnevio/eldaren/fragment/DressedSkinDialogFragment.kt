/*
 * Shows a bottom dialog where the user picks a skin or a background picture and saves the choice
 * for changeSkinViewModel.solviraId(). DressedSkinViewModel loads the items, SkinAdapter shows
 * them in a three-column grid, and its view holders pass taps back through onItemClick. Selections
 * go to the activity-scoped SolviraChangeSkinViewModel, which the dialog shares with its host and
 * resets on dismiss. Choosing your own picture runs the album picker, then startCrop, then
 * cropLauncher, which copies a good crop into defaultCropImageFile. Confirm sends the selections
 * and that file to saveDressUp, and the saving flag blocks cancel and item taps until
 * saveResultLiveData answers.
 */
package com.obnevio.eldaren.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.AppUtils
import com.evernote.Evernote
import com.evernote.ui.rounded.RoundedImageView
import com.evernote.util.ToastUtils
import com.google.android.exoplayer2.util.UiUtils
import com.yalantis.ucrop.UCrop
import com.obnevio.album.bean.AlbumFile
import com.obnevio.album.ui.SelectSingleAlbumActivity
import com.obnevio.eldaren.R
import com.obnevio.eldaren.activity.SolviraCropActivity
import com.obnevio.eldaren.bean.SkinItemBean
import com.obnevio.eldaren.bean.SkinType
import com.obnevio.eldaren.util.EldarenTracker
import com.obnevio.eldaren.util.EldarenUtil
import com.obnevio.eldaren.viewmodel.DressedSkinViewModel
import com.obnevio.eldaren.viewmodel.SolviraChangeSkinViewModel
import java.io.File

class DressedSkinDialogFragment : DialogFragment() {
    /**
     * Fragment-scoped, so the loaded item list and the save result live only as long as this
     * dialog.
     */
    private val dressedSkinViewModel: DressedSkinViewModel by viewModels()
    /**
     * Shared with the host activity. It receives every selection and the crop path, and its state
     * is cleared in onDismiss.
     */
    private val changeSkinViewModel: SolviraChangeSkinViewModel by activityViewModels()
    /**
     * True from confirm until a save result arrives. Cancel and onItemClick check it, and only
     * setSaving changes it so the button and spinner stay in step.
     */
    private var saving = false
    /**
     * One fixed file in the app cache. It holds the output of every completed crop and is passed
     * to the save, so each new crop replaces the last one.
     */
    private val defaultCropImageFile: File by lazy {
        File(Evernote.getAppContext().cacheDir, "crop.jpg")
    }
    /**
     * Crop target that UCrop writes into. startCrop deletes it first, and only a RESULT_OK crop is
     * copied over defaultCropImageFile, so a cancelled crop leaves the last good image in place.
     */
    private val pendingCropImageFile: File by lazy {
        File(Evernote.getAppContext().cacheDir, "crop_pending.jpg")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Back press and outside taps may close the dialog. Confirm turns this off for the length
        // of a save, and the result observer turns it back on.
        isCancelable = true
        setStyle(STYLE_NO_TITLE, R.style.dressed_skin_dialog_style)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_fragment_dressed_skin, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Runs on every dismissal, whether from cancel, back press or a successful save, so the shared
     * view model's selections never carry over into the next opening.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        changeSkinViewModel.reset()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Removes the decor padding and pins a full-width, wrap-height window to the bottom of the
        // screen.
        dialog?.window?.let { window ->
            window.decorView.setPadding(0, 0, 0, 0)
            window.attributes = window.attributes.also {
                it.gravity = Gravity.BOTTOM
                it.width = WindowManager.LayoutParams.MATCH_PARENT
                it.height = WindowManager.LayoutParams.WRAP_CONTENT
            }
        }

        requireView().findViewById<AppCompatTextView>(R.id.tv_cancel).setOnClickListener {
            // While a save runs this tap does nothing, and isCancelable is off too, so the dialog
            // stays open until the result arrives.
            if (!saving) {
                dismissAllowingStateLoss()
            }
        }

        requireView().findViewById<AppCompatButton>(R.id.btn_confirm).setOnClickListener {
            setSaving(true)
            isCancelable = false
            // With no skin selected this falls back to DEFAULT_SKIN. The third argument is the
            // inverse of isCustomImage, and defaultCropImageFile is passed whether or not a crop
            // has happened.
            dressedSkinViewModel.saveDressUp(
                changeSkinViewModel.solviraId(),
                changeSkinViewModel.selectedSkin?.skinType ?: SkinType.DEFAULT_SKIN,
                !changeSkinViewModel.isCustomImage,
                changeSkinViewModel.selectedBackgroundImage,
                defaultCropImageFile
            )
        }

        // Starts loading before the grid is set up. The adapter is only created once
        // skinItemsLiveData emits.
        dressedSkinViewModel.loadSkinItems()
        val rvSkinList = requireView().findViewById<RecyclerView>(R.id.rv_skin_list)
        val layoutManager = GridLayoutManager(rvSkinList.context, 3)
        // Both title types span all 3 columns, so each section starts on its own row. Picture and
        // skin cells take one column each, which puts three on a row.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val adapter = rvSkinList.adapter as? SkinAdapter
                val item = adapter?.getItem(position)
                if (item != null && item.type == SkinAdapter.SKIN_ITEM_TYPE_SELECT_PIC_TITLE || item?.type == SkinAdapter.SKIN_ITEM_TYPE_SKIN_TITLE) {
                    return 3
                }
                return 1
            }
        }
        rvSkinList.layoutManager = layoutManager

        // Marks each picture or skin item selected when it equals the shared view model's current
        // choice, so a reopened dialog shows the earlier pick. Title items keep their flag, and a
        // new SkinAdapter replaces any old one.
        dressedSkinViewModel.skinItemsLiveData.observe(this) {
            if (it == null) {
                return@observe
            }

            for (skinItemBean in it) {
                if (skinItemBean.type == SkinAdapter.SKIN_ITEM_TYPE_PIC_ITEM) {
                    skinItemBean.isSelected = skinItemBean.backgroundImage == changeSkinViewModel.selectedBackgroundImage
                } else if (skinItemBean.type == SkinAdapter.SKIN_ITEM_TYPE_SKIN_ITEM) {
                    skinItemBean.isSelected = skinItemBean.skin == changeSkinViewModel.selectedSkin
                }
            }
            requireView().findViewById<RecyclerView>(R.id.rv_skin_list).adapter = SkinAdapter(it, onItemClick)
        }

        // On success the shared view model is told and the dialog closes. On failure a toast shows
        // and the dialog stays open. Either way, cancelling is enabled again and the confirm
        // button comes back.
        dressedSkinViewModel.saveResultLiveData.observe(this) {
            if (it == null) {
                return@observe
            }
            if (it.isSuccess()) {
                changeSkinViewModel.onSaveSuccess()
                dismissAllowingStateLoss()
            } else {
                ToastUtils.showLong(R.string.eldaren_net_error_tip)
            }
            isCancelable = true
            setSaving(false)
        }

        // Fires the tracking event each time the dialog's view is created.
        EldarenTracker.trackMyGalleryDetail("decoration_show","show")
    }

    // Clicks are ignored while a save is in progress
    private val onItemClick = { type: Int, itemBean: SkinItemBean ->
        if (!saving) {
            // The select-picture title opens the album picker for one image only. Picture and skin
            // cells update the highlight in place and report the item to the shared view model.
            when (type) {
                SkinAdapter.SKIN_ITEM_TYPE_SELECT_PIC_TITLE -> {
                    val intent = Intent(context, SelectSingleAlbumActivity::class.java)
                    intent.putExtra("EXTRA_MAX_COUNT", 1)
                    intent.putExtra("EXTRA_CHOOSE_IMG_ONLY", true)
                    albumLauncher.launch(intent)
                }

                SkinAdapter.SKIN_ITEM_TYPE_PIC_ITEM, SkinAdapter.SKIN_ITEM_TYPE_SKIN_ITEM -> {
                    val adapter = requireView().findViewById<RecyclerView>(R.id.rv_skin_list).adapter as? SkinAdapter
                    // Only items of the tapped type are re-marked, so choosing a skin leaves the
                    // picture highlight as it was, and the reverse.
                    adapter?.updateSelection(type, itemBean)

                    changeSkinViewModel.selectItem(itemBean)
                }
            }
        }
    }

    /**
     * Registered as a field, which means at construction; the Activity Result API requires
     * registration before the fragment reaches STARTED.
     */
    private val albumLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        val data: Intent? = it.data
        if (it.resultCode == Activity.RESULT_OK) {
            // Only the first returned image goes on to cropping. A cancelled or empty pick does
            // nothing.
            val pathList: ArrayList<AlbumFile>? = data?.getParcelableArrayListExtra("EXTRA_CHECKED_IMAGES")
            val picFile: AlbumFile? = pathList?.firstOrNull()
            Log.e("EldarenMainFragment_", "${picFile?.uriString}")
            pathList?.let {
                pathList as ArrayList<AlbumFile>
                val file = pathList.firstOrNull()
                file?.apply {
                    startCrop(file.uriString)
                }
            }
        }
    }

    /**
     * If the result carries no intent it is dropped with nothing logged, even on cancel.
     */
    private val cropLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        val data: Intent = it.data ?: return@registerForActivityResult
        if (it.resultCode == Activity.RESULT_OK) {
            val resultUri = UCrop.getOutput(data)
            // Records the fixed crop file path rather than resultUri, since the output is copied
            // to that file. resultUri is only logged.
            pendingCropImageFile.copyTo(defaultCropImageFile, overwrite = true)
            changeSkinViewModel.updateImagePath(defaultCropImageFile.path)
            AppUtils.logDebug("onActivityResult resultUri = $resultUri")
        } else {
            val cropError = UCrop.getError(data)
            AppUtils.logDebug("onActivityResult cropError = $cropError")
        }
    }

    /**
     * The crop aspect is 375:240, which is 0.64. That is the same height-to-width factor the grid
     * cells use for their thumbnails.
     */
    private val cropRatioWidth = 375f
    private val cropRatioHeight = 240f

    /**
     * Returns silently when the fragment is detached. Deleting the old pending file first means
     * each crop starts from an empty target.
     */
    private fun startCrop(uri: String) {
        val context = context ?: return
        if (pendingCropImageFile.exists()) {
            pendingCropImageFile.delete()
        }

        UCrop.of(Uri.parse(uri), Uri.fromFile(pendingCropImageFile))
            .withAspectRatio(cropRatioWidth, cropRatioHeight)
            .withOptions(
                UCrop.Options().apply {
                    setCompressionFormat(Bitmap.CompressFormat.JPEG)
                    // The crop is saved as JPEG at quality 90.
                    setCompressionQuality(90)
                })
            .getIntent(context)
            .apply {
                // Sends UCrop's intent, with its extras, to SolviraCropActivity instead of
                // UCrop's own screen.
                setClass(context, SolviraCropActivity::class.java)
            }
            .apply {
                cropLauncher.launch(this)
            }
    }

    /**
     * Shows a fixed list in four view types, chosen by each item's type field. The list itself
     * never changes; only isSelected flags do, and updateSelection then redraws every row.
     */
    @SuppressLint("NotifyDataSetChanged")
    class SkinAdapter(
        private val items: List<SkinItemBean>,
        private val onItemClick: (Int, SkinItemBean) -> Unit
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Values of SkinItemBean.type. They serve as view types and as the type passed to
         * onItemClick.
         */
        companion object {
            const val SKIN_ITEM_TYPE_SELECT_PIC_TITLE = 0
            const val SKIN_ITEM_TYPE_PIC_ITEM = 1
            const val SKIN_ITEM_TYPE_SKIN_TITLE = 2
            const val SKIN_ITEM_TYPE_SKIN_ITEM = 3
        }

        override fun getItemCount() = items.size

        override fun getItemViewType(position: Int) = items[position].type

        fun getItem(position: Int) = items[position]

        /**
         * Example: tapping the second skin cell clears isSelected on every other SKIN_ITEM and
         * sets it on that one, while picture items keep their flags. Matching uses SkinItemBean
         * equality.
         */
        fun updateSelection(type: Int, bean: SkinItemBean) {
            val list = ArrayList<SkinItemBean>()
            items.forEach {
                if (it.type == type) {
                    list.add(it)
                }
            }
            list.forEach {
                it.isSelected = it == bean
            }
            notifyDataSetChanged()
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as BaseSkinViewHolder).bind(items[position])
        }

        /**
         * SELECT_PIC_TITLE and SKIN_TITLE share one layout. Their holders differ only in the title
         * text and in whether the self-upload link shows. Every holder gets the adapter's click
         * callback.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return when (viewType) {
                SKIN_ITEM_TYPE_SELECT_PIC_TITLE -> SelectPicViewHolder(
                    inflater.inflate(
                        R.layout.item_dressed_pic_title_layout,
                        parent,
                        false
                    )
                )

                SKIN_ITEM_TYPE_SKIN_TITLE -> PicTitleViewHolder(
                    inflater.inflate(
                        R.layout.item_dressed_pic_title_layout,
                        parent,
                        false
                    )
                )

                SKIN_ITEM_TYPE_PIC_ITEM -> PicViewHolder(
                    inflater.inflate(
                        R.layout.item_dressed_pic_layout,
                        parent,
                        false
                    )
                )

                SKIN_ITEM_TYPE_SKIN_ITEM -> {
                    SkinViewHolder(
                        inflater.inflate(
                            R.layout.item_dressed_skin_layout,
                            parent,
                            false
                        )
                    )
                }

                else -> SkinViewHolder(
                    inflater.inflate(
                        R.layout.item_dressed_pic_title_layout,
                        parent,
                        false
                    )
                )
            }.apply {
                this.onItemClick = this@SkinAdapter.onItemClick
            }
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the confirm button's space in the layout while the spinner
     * shows.
     */
    private fun setSaving(flag: Boolean) {
        requireView().findViewById<AppCompatButton>(R.id.btn_confirm).visibility =
            if (flag) View.INVISIBLE else View.VISIBLE
        requireView().findViewById<ProgressBar>(R.id.pb_loading).visibility =
            if (flag) View.VISIBLE else View.GONE
        saving = flag
    }

    /**
     * Holds the click callback set in onCreateViewHolder. The default bind does nothing.
     */
    private open class BaseSkinViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var onItemClick: ((Int, SkinItemBean) -> Unit)? = null

        open fun bind(itemBean: SkinItemBean) {
        }
    }

    /**
     * Title row for the skin section. It uses the same layout as the select-picture title, but
     * with the upload link hidden.
     */
    private class PicTitleViewHolder(itemView: View) : BaseSkinViewHolder(itemView) {
        override fun bind(itemBean: SkinItemBean) {
            itemView.findViewById<AppCompatTextView>(R.id.tv_pic_title).text =
                itemView.context.getString(R.string.eldaren_skin_title)
            itemView.findViewById<AppCompatTextView>(R.id.tv_self_upload).visibility = View.GONE
        }
    }

    private class SkinViewHolder(itemView: View) : BaseSkinViewHolder(itemView) {
        override fun bind(itemBean: SkinItemBean) {
            // Items without a skin are drawn as the default skin.
            val skinType = itemBean.skin?.skinType ?: SkinType.DEFAULT_SKIN

            val tvSkinCategory = itemView.findViewById<TextView>(R.id.tv_skin_category)
            // The name comes from an exhaustive when, so adding a SkinType requires a branch here
            // and in the image mapping below.
            tvSkinCategory.setText(
                when (skinType) {
                    SkinType.DEFAULT_SKIN -> {
                        R.string.eldaren_default_skin
                    }

                    SkinType.DEEP_BLUE_SKIN -> {
                        R.string.eldaren_dark_blue_skin
                    }

                    SkinType.CHERRY_BLOSSOM_SKIN -> {
                        R.string.eldaren_cherry_skin
                    }

                    SkinType.CREAM_SKIN -> {
                        R.string.eldaren_creamy_skin
                    }

                    SkinType.JUNGLE_SKIN -> {
                        R.string.eldaren_jungle_skin
                    }

                    SkinType.DARK_SKIN -> {
                        R.string.eldaren_dark_skin
                    }
                }
            )

            val ivSkinCategory = itemView.findViewById<RoundedImageView>(R.id.iv_skin_category)
            ivSkinCategory.isSelected = itemBean.isSelected
            var layoutParams = ivSkinCategory.layoutParams
            // Each cell is a third of the screen width after UiUtils.dpToPx(50) is taken off.
            layoutParams.width =
                (itemView.context.resources.displayMetrics.widthPixels - UiUtils.dpToPx(50)) / 3
            // The height is 0.64 of the width, rounded to the nearest pixel, to match the 375:240
            // crop ratio. For example, a 300 px cell gets 192 px.
            layoutParams.height = (layoutParams.width * 0.64 + 0.5).toInt()

            // The cell itself gets the same width, and its height is left to its content.
            layoutParams = itemView.layoutParams
            layoutParams.width =
                (itemView.context.resources.displayMetrics.widthPixels - UiUtils.dpToPx(50)) / 3
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT

            // Maps each SkinType to its preview image, in step with the name chosen above.
            val debugDrawable = when (skinType) {
                SkinType.DEFAULT_SKIN -> {
                    R.drawable.iv_default_skin
                }

                SkinType.DEEP_BLUE_SKIN -> {
                    R.drawable.iv_dark_blue_skin
                }

                SkinType.CHERRY_BLOSSOM_SKIN -> {
                    R.drawable.iv_cherry_skin
                }

                SkinType.CREAM_SKIN -> {
                    R.drawable.iv_creamy_skin
                }

                SkinType.JUNGLE_SKIN -> {
                    R.drawable.iv_jungle_skin
                }

                SkinType.DARK_SKIN -> {
                    R.drawable.iv_dark_skin
                }
            }

            (itemView.findViewById<RoundedImageView>(R.id.iv_skin_category)).setImageResource(
                debugDrawable
            )

            // The whole cell reports the tap with the item's own type.
            itemView.setOnClickListener {
                onItemClick?.invoke(itemBean.type, itemBean)
            }
        }
    }

    private class PicViewHolder(itemView: View) : BaseSkinViewHolder(itemView) {
        override fun bind(itemBean: SkinItemBean) {
            val ivPic = itemView.findViewById<RoundedImageView>(R.id.iv_pic)
            ivPic.isSelected = itemBean.isSelected
            // Uses the same width and 0.64 height sizing as the skin cells, so both sections line
            // up in the grid.
            var layoutParams = ivPic.layoutParams
            layoutParams.width =
                (itemView.context.resources.displayMetrics.widthPixels - UiUtils.dpToPx(50)) / 3
            layoutParams.height = (layoutParams.width * 0.64 + 0.5).toInt()

            // Loads the background's thumbnail at its stored size. Nothing is loaded when
            // backgroundImage is null.
            itemBean.backgroundImage?.apply {
                EldarenUtil.showSkinPic(
                    ivPic,
                    itemView.context,
                    backgroundImageThumbnail,
                    backgroundImageThumbnailSize,
                    null
                )
            }

            itemView.setOnClickListener {
                onItemClick?.invoke(itemBean.type, itemBean)
            }
        }
    }

    /**
     * Only the upload link reacts to taps, not the whole row. Its tap reaches onItemClick as
     * SELECT_PIC_TITLE and opens the album picker.
     */
    private class SelectPicViewHolder(itemView: View) : BaseSkinViewHolder(itemView) {
        override fun bind(itemBean: SkinItemBean) {
            itemView.findViewById<AppCompatTextView>(R.id.tv_pic_title).text =
                itemView.context.getString(R.string.eldaren_select_pic_title)
            itemView.findViewById<AppCompatTextView>(R.id.tv_self_upload).visibility = View.VISIBLE

            itemView.findViewById<AppCompatTextView>(R.id.tv_self_upload)
                .setOnClickListener {
                    onItemClick?.invoke(itemBean.type, itemBean)
                }
        }
    }
}
