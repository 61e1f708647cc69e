/*
 * Shows one group of cloud fonts as a two-column grid where each cell shows a font sample, a free,
 * purchased or VIP label and download progress, and a tap applies, downloads or sells the font.
 * onCreate reads the GroupInfo argument and the activity-scoped CloudFontViewModel, and
 * onViewCreated must run afterwards to build the adapter from either the full material list or the
 * group's filtered ids. Download progress comes back through currentMaterialLiveData into the
 * adapter, which patches the matching row in place. The companion functions take the fragment as a
 * parameter and use its view model, adapter and formatting bar to track events, apply a font to
 * the editor or start a download. After a successful payment, onActivityResult shows a loading
 * dialog, waits three seconds and then asks MaterialManager for purchased materials.
 */
package com.obnevio.supernote.views

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.evernote.Evernote
import com.evernote.android.ce.event.Font
import com.evernote.util.ServiceLocator
import com.evernote.util.StringUtils
import com.evernote.ui.helper.ScreenUtils
import com.evernote.ui.widget.RemovingProgressDialog
import com.obnevio.base.BaseFragment
import com.obnevio.eldaren.R
import com.obnevio.material.vip.common.bean.CloudFont
import com.obnevio.material.vip.common.bean.GroupInfo
import com.obnevio.material.vip.common.bean.MaterialVip
import com.obnevio.note.composer.richtext.ce.event.GetCloudFontsInfoHandler
import com.obnevio.paywall.dialog.PayWallDialogFragment
import com.obnevio.paywall.model.PayWallInfo
import com.obnevio.supernote.CloudFontViewModel
import com.obnevio.supernote.note.SuperNoteFragment
import com.obnevio.utils.isDarkTheme
import logging.Logger2
import material.store.MaterialManager
import materialtype.UserLimitType
import app.eldaren.util.EldarenUtils
import java.util.ArrayList
import java.util.concurrent.TimeUnit

class CloudFontClassifyFragment : BaseFragment() {
    /**
     * Looks the RecyclerView up again on every access through requireView, so it only works while
     * the fragment's view exists and throws before onCreateView or after the view is destroyed.
     */
    private val cloud_font_list_view get() = requireView().findViewById<RecyclerView>(R.id.cloud_font_list_view)!!
    private lateinit var mGroupInfo: GroupInfo
    /**
     * Internal so the companion functions can reach it; taken from the activity, so every fragment
     * of the same activity that asks for CloudFontViewModel gets this same instance.
     */
    internal lateinit var mCloudFontViewModel: CloudFontViewModel
    /**
     * Null until onViewCreated assigns it, and replaced by a new adapter whenever the observed
     * list source emits, so callers use safe calls on it.
     */
    internal var adapter: CloudFontAdapter? = null
    /**
     * Created in onActivityResult on a PAID result and kept here so dismissLoading can find it
     * later.
     */
    private var loadingDialog: RemovingProgressDialog? = null
    /**
     * Set through setFormattingBar; while it is null, font selection and clearEditorText reach no
     * editor and skip those calls quietly.
     */
    private var formattingBar: FormattingBarView.CeCommandDispatcher? = null
    internal var materialVip: MaterialVip<CloudFont>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The fragment must be created with a GroupInfo stored under key_group_info, because
        // casting a missing argument to the non-null GroupInfo type throws.
        mGroupInfo =
            (arguments?.getSerializable("key_group_info") as GroupInfo)
        mCloudFontViewModel =
            ViewModelProviders.of(requireActivity()).get(CloudFontViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.cloud_font_list_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        cloud_font_list_view.layoutManager = GridLayoutManager(context, 2)
        // Each cell has a fixed size, so item changes do not resize the RecyclerView itself.
        cloud_font_list_view.setHasFixedSize(true)
        cloud_font_list_view.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                // Every item gets 5 dp on each side, so two neighbouring cells end up 10 dp apart
                // and the outer cells sit 5 dp from the list edge.
                val default = EldarenUtils.dpToPx(requireContext(), 5)
                outRect.set(default, default, default, default)
            }
        })

        // Group id -1 takes the whole material list from the view model, and a null emission
        // becomes an empty adapter, not a crash.
        if (mGroupInfo.id == -1) {
            mCloudFontViewModel.updateDownloadState()
            mCloudFontViewModel.materialListLiveData.observe(
                viewLifecycleOwner,
                Observer { adapter = CloudFontAdapter(it ?: ArrayList())
                cloud_font_list_view.adapter = adapter}
            )
        } else {
            // For any other group the emitted value is ignored, and each refresh signal rebuilds
            // the adapter from the view model's list filtered by this group's material ids.
            mCloudFontViewModel.refreshSignalLiveData
                .observe(viewLifecycleOwner, Observer {
                    adapter = CloudFontAdapter(
                        mCloudFontViewModel.filterByMaterialIds(
                            mGroupInfo.materialIds
                        )
                    )
                    cloud_font_list_view.adapter = adapter
                })
            // Builds the first adapter right away, so the grid has content without waiting for a
            // refresh signal.
            adapter = CloudFontAdapter(
                mCloudFontViewModel.filterByMaterialIds(
                    mGroupInfo.materialIds
                )
            )
            cloud_font_list_view.adapter = adapter
        }

        // 监听下载状态更新
        mCloudFontViewModel.currentMaterialLiveData.observe(
            viewLifecycleOwner,
            Observer { adapter?.updateDownloadState(it) })
    }

    /**
     * Rebinding when the page becomes visible again picks up a font chosen on another page,
     * because each row's selected background is read from the shared
     * SuperNoteFragment.currentFontName.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            adapter?.notifyDataSetChanged()
        }
    }

    companion object {

        /**
         * Logs a saw_upsell event first and then builds the dialog info; the price is divided by
         * 100 as a float, so a stored 600 is shown as 6.0.
         */
        fun showPaywall(
            fragment: CloudFontClassifyFragment,
            material: MaterialVip<CloudFont>
        ) {
            fragment.mCloudFontViewModel.trackFontEvent(
                "saw_upsell",
                "peanuts_font",
                material.materialCode,
                fragment.requireActivity()
            )
            fragment.let {
                val info = PayWallInfo.Builder()
                    .channel(PayWallInfo.PayWallChannel.PEANUT_FONT)
                    .title(it.getString(R.string.font_paywall_dialog_title))
                    .desc(it.getString(R.string.font_paywall_dialog_desc))
                    .btnTitle(it.getString(R.string.font_paywall_dialog_button_text))
                    .price(material.price.toFloat() / 100)
                    .btnDesc(it.getString(R.string.font_paywall_dialog_button_desc))
                    .build()
                // The dialog goes on the child fragment manager, so it belongs to this fragment,
                // and the listener gets both the fragment and the material.
                PayWallDialogFragment.showPayWall(it.childFragmentManager, info, PayWallListener(fragment, material))
            }
        }

        /**
         * Takes one of two paths. If MaterialManager returns a local file path, the font is
         * applied. If not, and no download is running, a download starts. While a download is
         * running the tap does nothing. In both active paths a fragment that is no longer attached
         * returns before tracking anything.
         */
        fun onFontSelected(fragment: CloudFontClassifyFragment, material: MaterialVip<CloudFont>, position:Int) {
            val materialManager = MaterialManager.instance
            val context = Evernote.getEvernoteApplicationContext()
            val filePath = materialManager.getMaterialFilePath(material, context)
            if (!StringUtils.isEmptyText(filePath)) {
                if(!fragment.isAttachedToActivity){
                    return
                }

                fragment.mCloudFontViewModel.trackFontEvent(
                    "note_editor_action",
                    "change_font",
                    material.materialCode,
                    fragment.requireActivity()
                )

                //选中要保存的字体
                SuperNoteFragment.currentFontName = material.materialCode
                // Rebinds every row, so the old selection loses its highlighted background and the
                // new font gains it.
                fragment.adapter?.notifyDataSetChanged()
                // 通知 文本编辑引擎
                fragment.formattingBar?.getCommandDispatcher()?.setFontName(material.materialCode)
                // The editor gets a one-element Font list built from the material and its local
                // file path, right after the font name is set.
                val fontList = ArrayList<Font>(1)
                val cloudFontInfo = GetCloudFontsInfoHandler.toFont(material, filePath)
                fontList.add(cloudFontInfo)
                fragment.formattingBar?.getCommandDispatcher()?.setCloudFontInfo(fontList)
            } else if (!material.isDownloading) {
                // The same attachment check as the apply path, because requireActivity is called
                // just below.
                if(!fragment.isAttachedToActivity){
                    return
                }
                //开始下载
                val url = material.entity?.wordFormPackage
                // The download event is tracked before the URL is checked, so it is recorded even
                // when no download can start.
                fragment.mCloudFontViewModel.trackFontLibraryPage("download_font",
                    material.materialCode, fragment.requireActivity()
                )
                // A null or empty package URL only writes a level-4 log line, and no download
                // begins.
                if (url != null && !StringUtils.isEmptyText(url)) {
                    // The callback receives the tapped position and the save path computed here,
                    // alongside the fragment and material.
                    materialManager.downloadMaterial(
                        Evernote.getEvernoteApplicationContext(),
                        url,
                        FontDownloadCallback(fragment, material, position,materialManager.getMaterialSavePath(material, Evernote.getEvernoteApplicationContext()))
                    )
                } else {
                    if (Logger2.instance.isLoggable(4, null)) {
                        Logger2.instance.log(4,
                            null,
                            null,
                            "CloudFontClassifyFragment_not found download url!")
                    }
                }
            }
        }

        /**
         * Only dismisses a dialog that is currently showing; the reference stays in the field, so
         * onActivityResult can reuse it.
         */
        fun dismissLoading(fragment: CloudFontClassifyFragment) {
            val loadingDialog = fragment.loadingDialog
            if (loadingDialog != null && loadingDialog.isShowing) {
                fragment.loadingDialog?.dismiss()
            }
        }

        /**
         * Sends an empty font name to the editor's dispatcher, and does nothing when no formatting
         * bar has been set.
         */
        fun clearEditorText(fragment: CloudFontClassifyFragment) {
            fragment.formattingBar?.getCommandDispatcher()?.setFontName("")
        }
    }

    /**
     * Finds the four child views once per inflated cell, so binding does not repeat findViewById
     * for every row.
     */
    inner class CloudFontViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val iconView: ImageView = view.findViewById(R.id.cloud_font_icon)
        private val statusView: TextView = view.findViewById(R.id.cloud_font_status)
        private val downloadIconView: ImageView = view.findViewById(R.id.cloud_font_download_icon)
        private val progressView: TextView = view.findViewById(R.id.cloud_font_download_progress)

        fun getIconView(): ImageView {
            return iconView
        }

        fun getStatusView(): TextView {
            return statusView
        }

        fun getProgressView(): TextView {
            return progressView
        }

        fun getDownloadIconView(): ImageView {
            return downloadIconView
        }
    }

    /**
     * The MaterialVip objects in vipList are changed in place by updateDownloadState, not
     * replaced.
     */
    inner class CloudFontAdapter(
        private var vipList: List<MaterialVip<CloudFont>>
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /** The fragment that shows this list. */
        val fragment: CloudFontClassifyFragment
            get() = this@CloudFontClassifyFragment

        /**
         * Read once when the adapter is built; any exception from the account lookup is swallowed
         * by runCatching, a null token is also replaced by the initial value, and every sample
         * request sends this value as its auth header.
         */
        private var authToken = ""

        init {
            kotlin.runCatching {
                ServiceLocator.accountManager().account.info().let { account ->
                    authToken = account.authToken ?: ""
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.cloud_font_item_layout,
                parent,
                false
            )
            return CloudFontViewHolder(view)
        }

        override fun getItemCount(): Int {
            return vipList.size
        }

        /**
         * A null material is ignored. Otherwise the first row with the same materialCode gets the
         * new progress and downloading flag, and only that row is redrawn. A code not in this list
         * changes nothing, and any exception is logged at level 6.
         */
        fun updateDownloadState(material: MaterialVip<CloudFont>?) {
            runCatching {
                material?.let {
                    val target = vipList.find { item -> item.materialCode == it.materialCode }
                    target?.downloadProgress = material.downloadProgress
                    target?.isDownloading = material.isDownloading
                    target?.let { found -> notifyItemChanged(vipList.indexOf(found)) }
                }
            }.onFailure {
                if (Logger2.instance.isLoggable(6, null)) {
                    Logger2.instance.log(
                        6,
                        null,
                        null,
                        "CloudFontClassifyFragment_update external download error msg:${it.message}"
                    )
                }
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The cast holds because onCreateViewHolder only ever creates CloudFontViewHolder.
            holder as CloudFontViewHolder
            val material = vipList[position]
            val font = material.entity
            // Sets the icon height to 0.47 of a column's width, with the column being half the
            // screen minus 30 dp. For example, a 1080 px screen where 30 dp is 90 px gives (1080 -
            // 90) / 2 = 495, times 0.47 = 232.65, truncated to 232.
            holder.getIconView().layoutParams.height =
                ((ScreenUtils.getScreenWidth() - EldarenUtils.dpToPx(requireActivity(), 30)) / 2f * 0.47).toInt()
            // The highlighted background marks the row whose materialCode equals the shared
            // current font name.
            holder.itemView.setBackgroundResource(if (StringUtils.contentEquals(material.materialCode,
                    SuperNoteFragment.currentFontName)) {
                R.drawable.cloud_font_item_selected_bg
            } else {
                R.drawable.cloud_font_item_bg
            })
            // 显示 vip icon
            val isFreeUser = material.userLimitMap?.run {
                // A font counts as free only when its limit map is non-empty and has no VIP key,
                // while a null or empty map means not free. The free check comes first, so a free
                // font that was also purchased still shows the free label.
                isNotEmpty() && !containsKey(UserLimitType.VIP.type.toInt())
            } ?: false
            if (isFreeUser) {
                holder.getStatusView().text = getString(R.string.font_paywall_free)
                holder.getStatusView().setTextColor(
                    ContextCompat.getColor(
                        Evernote.getEvernoteApplicationContext(),
                        R.color.cloud_font_free_text_color
                    )
                )
                holder.getStatusView().setCompoundDrawables(
                    loadDrawable(R.drawable.ic_cloud_font_free),
                    null,
                    null,
                    null
                )
            } else if (material.hasPurchase) {
                holder.getStatusView().text = getString(R.string.font_paywall_purchased)
                holder.getStatusView().setTextColor(
                    ContextCompat.getColor(
                        Evernote.getEvernoteApplicationContext(),
                        R.color.cloud_font_purchase_color
                    )
                )
                // Clears the icon that a recycled free or VIP row may have left on the status
                // view.
                holder.getStatusView().setCompoundDrawables(null, null, null, null)
            } else {
                holder.getStatusView().text = getString(R.string.res_pack)
                holder.getStatusView().setTextColor(
                    ContextCompat.getColor(
                        Evernote.getEvernoteApplicationContext(),
                        R.color.cloud_font_vip_color
                    )
                )
                holder.getStatusView().setCompoundDrawables(
                    loadDrawable(R.drawable.ic_material_vip),
                    null,
                    null,
                    null
                )
            }

            //获取字体example
            var glideUrl: GlideUrl? = null
            // Dark theme takes only the black sample URL and light theme only the normal one, with
            // no fallback to the other; an empty URL leaves glideUrl null.
            font?.let {
                if (isDarkTheme) {
                    if (!TextUtils.isEmpty(it.wordFormBlackExample)) {
                        glideUrl = GlideUrl(
                            it.wordFormBlackExample,
                            LazyHeaders.Builder().addHeader(
                                "auth",
                                authToken
                            ).build()
                        )
                    }
                } else {
                    if (!TextUtils.isEmpty(it.wordFormExample)) {
                        glideUrl = GlideUrl(
                            it.wordFormExample,
                            LazyHeaders.Builder().addHeader(
                                "auth",
                                authToken
                            ).build()
                        )
                    }
                }
            }

            if (glideUrl != null) {
                // The default font icon shows while the sample loads.
                Glide.with(holder.getIconView()).load(glideUrl).placeholder(R.drawable.font_default_icon)
                    .into(holder.getIconView())
            } else {
                holder.getIconView().setImageResource(R.drawable.font_default_icon)
            }

            // The bar is shown only for progress strictly between 0 and 1, and its width is that
            // fraction of a column width. For example, 0.4 of 495 px gives 198 px. At 0, or at 1
            // and above, it is hidden with width 0, so a recycled row shows no old bar.
            if (material.downloadProgress > 0 && material.downloadProgress < 1f) {
                val maxProgressWidth =
                    (ScreenUtils.getScreenWidth() - EldarenUtils.dpToPx(requireActivity(), 30)) / 2f
                val progressWidth = (material.downloadProgress * maxProgressWidth).toInt()
                var layoutParams = holder.getProgressView().layoutParams
                layoutParams.width = progressWidth
                holder.getProgressView().layoutParams = layoutParams
                holder.getProgressView().visibility = View.VISIBLE
            } else {
                var layoutParams = holder.getProgressView().layoutParams
                layoutParams.width = 0
                holder.getProgressView().layoutParams = layoutParams
                holder.getProgressView().visibility = View.GONE
            }
            // 显示可下载icon
            font?.run {
                // The download icon hides only when a local file path exists, and a material with
                // no entity always shows it.
                if (!StringUtils.isEmptyText(
                        MaterialManager.instance.getMaterialFilePath(
                            material,
                            Evernote.getEvernoteApplicationContext()
                        )
                    )
                ) {
                    holder.getDownloadIconView().visibility = View.GONE
                } else {
                    holder.getDownloadIconView().visibility = View.VISIBLE
                }
            } ?: run {
                holder.getDownloadIconView().visibility = View.VISIBLE
            }

            // A new listener is built on every bind, capturing this adapter, the material and the
            // position used at bind time.
            holder.itemView.setOnClickListener(
                FontItemClickListener(
                    this@CloudFontAdapter,
                    material,
                    position
                )
            )
        }

        /**
         * setCompoundDrawables uses the drawable's own bounds, so they are set here to the
         * drawable's minimum size; without bounds the icon would have no size.
         */
        private fun loadDrawable(resId: Int): Drawable? {
            return ContextCompat.getDrawable(Evernote.getEvernoteApplicationContext(), resId)?.apply {
                setBounds(
                    0,
                    0,
                    minimumWidth,
                    minimumHeight
                )
            }
        }


    }

    fun getMaterialVip(): MaterialVip<CloudFont>? {
        return materialVip
    }

    fun setFormattingBar(formattingBar: FormattingBarView.CeCommandDispatcher?) {
        this.formattingBar = formattingBar
    }

    fun setMaterialVip(materialVip: MaterialVip<CloudFont>?) {
        this.materialVip = materialVip
    }

    /**
     * Acts only on request code 100 returning RESULT_OK with a PAID payment status, and ignores
     * every other result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100 && Activity.RESULT_OK == resultCode) {
            if (data?.getStringExtra("result_payment_status") == "PAID") { // 支付成功
                // A new dialog is made only if none exists or the old one is hidden, so a dialog
                // that is already showing is not stacked twice.
                if(loadingDialog == null || loadingDialog?.isShowing == false){
                    loadingDialog = RemovingProgressDialog(requireActivity())
                    loadingDialog?.setMessage(getString(R.string.loading))
                    loadingDialog?.show()
                }

                // Waits three seconds on the io scheduler and delivers on the main thread, so the
                // purchase query and the dialog dismissal run on the UI thread.
                io.reactivex.Observable.just(1)
                    .delay(3, TimeUnit.SECONDS)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe({
                        MaterialManager.instance.getPurchasedMaterials().subscribe(
                            PurchaseStatusConsumer(this@CloudFontClassifyFragment),
                            ErrorLogConsumer,
                            io.reactivex.internal.functions.Functions.EMPTY_ACTION,
                            io.reactivex.internal.functions.Functions.emptyConsumer()
                        )
                        // The loading dialog is dismissed in the same callback that starts
                        // getPurchasedMaterials.
                        dismissLoading(this@CloudFontClassifyFragment)
                    }, io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
            }
        }
    }
}
