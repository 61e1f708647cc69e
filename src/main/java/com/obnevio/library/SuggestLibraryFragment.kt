/*
 * Shows a searchable, filterable two-column grid of third-party materials and sends each tap
 * either to a detail screen or, for paid items, through a paywall and one of two purchase flows. A
 * shared LibraryViewModel holds the keywords, four filter values, the material list and the load
 * state. The view observes these and writes user choices back, and setting refreshTrigger asks for
 * a reload. Launchers registered in onCreate carry the search, detail and payment round trips. The
 * two payment contracts keep the material being bought both in a field and as JSON in
 * paymentMaterialJson, which is saved and restored through the instance-state bundle, so a result
 * can still be matched to its material after recreation.
 */
package com.obnevio.library

import android.animation.Animator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.core.widget.addTextChangedListener
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.common.Either
import app.error.ErrorException
import com.evernote.client.tracker.Tracker
import com.evernote.paymentNew.MultiTabPaymentActivity
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.WebActivity
import com.evernote.util.ToastUtils
import com.google.gson.Gson
import com.obnevio.discoveryinxiang.util.LoadingDialogHelper
import com.obnevio.eldaren.R
import com.obnevio.eldaren.databinding.LibraryFragmentSuggestBinding
import com.obnevio.library.bean.AssetFormat
import com.obnevio.library.bean.ColorType
import com.obnevio.library.bean.GraphicalStyle
import com.obnevio.library.bean.MaterialPayment
import com.obnevio.library.bean.Orientation
import com.obnevio.library.bean.ThirdPartyMaterial
import com.obnevio.library.bean.ThirdPartyMaterialProductInfo
import com.obnevio.library.bean.ThirdPartyMaterialType
import com.obnevio.library.bean.ThirdPartyPurchaseType
import com.obnevio.library.view.LibraryFilterDialog
import com.obnevio.library.viewmodel.LibraryViewModel
import com.obnevio.library.viewmodel.LoadState
import com.obnevio.paywall.dialog.PayWallDialogFragment
import com.obnevio.paywall.model.PayWallInfo
import com.obnevio.wallet.WalletPaymentActivity
import logging.Logger2 as Logger
import paymenttab.FilterInfo
import payment.PackType
import kotlinx.coroutines.launch
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * Hosts the grid and acts as the adapter's click listener, so every tile tap arrives in
 * onMaterialClick.
 */
class SuggestLibraryFragment : EvernoteFragment(), ThirdPartyMaterialClickListener {

    private var rootView: View? = null
    internal var searchEditText: EditText? = null
    internal var clearButton: ImageView? = null

    /**
     * Shared with the host activity's scope, so other fragments of that activity see the same
     * keywords, filters and list.
     */
    internal val viewModel by sharedViewModel<LibraryViewModel>()
    /**
     * Built lazily with this fragment as its click listener, so it exists before onCreateView
     * attaches it to the grid.
     */
    internal val materialAdapter: MaterialAdapter by lazy { MaterialAdapter(this) }

    private val gson by inject<Gson>()

    internal lateinit var searchInputLaunch: ActivityResultLauncher<Intent>
    private lateinit var detailLaunch: ActivityResultLauncher<Intent>
    private lateinit var buySingleMaterialLaunch: ActivityResultLauncher<ThirdPartyMaterial>
    private lateinit var buyMaterialVIPLaunch: ActivityResultLauncher<ThirdPartyMaterial>
    /**
     * JSON of the material handed to the last payment launch. After recreation the contracts'
     * lateinit fields are unset, and parseResult falls back to this string.
     */
    private var paymentMaterialJson: String? = null

    override fun getSubtitle() = "SuggestLibraryFragment"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores the pending payment material so a result delivered after process recreation can
        // still name it.
        paymentMaterialJson = savedInstanceState?.getString("PAYMENT_MATERIAL")
        // Launchers must be registered while the fragment is being created; registering once it is
        // started throws, so all four are set up here rather than when first used.
        searchInputLaunch =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                onSearchInputResult(it.resultCode, it.data)
            }
        detailLaunch =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                onDetailResult(it.resultCode, it.data)
            }

        // Delivers the purchased material, or null when the payment screen did not return
        // RESULT_OK.
        buySingleMaterialLaunch =
            registerForActivityResult(MaterialPaymentContract()) { material ->
                handleSingleBuyResult(material)
            }

        // Always delivers the material paired with the raw result; handleBuyVipResult decides
        // whether it counts as paid.
        buyMaterialVIPLaunch =
            registerForActivityResult(
                MultiTabPaymentContract()
            ) { result ->
                handleBuyVipResult(result)
            }
    }

    /**
     * Writes the pending payment material under the same key onCreate reads, so a purchase in
     * flight survives recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("PAYMENT_MATERIAL", paymentMaterialJson)
    }

    /**
     * Called when the detail screen closes.
     */
    fun onDetailResult(resultCode: Int, data: Intent?) {
        // Reloads on every return, whatever the result code, since state may have changed while
        // the detail screen was open.
        viewModel.refreshTrigger.value = Any()
        // An OK result is forwarded unchanged to whoever started the host activity, and the host
        // is closed, so a choice made on the detail screen ends the whole library flow.
        if (resultCode == Activity.RESULT_OK) {
            mActivity.setResult(Activity.RESULT_OK, data)
            mActivity.finish()
        }
    }

    /**
     * Handles the search-input screen's result; a new keyword flows through the keywords observer
     * into the search field.
     */
    fun onSearchInputResult(resultCode: Int, data: Intent?) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "onActivityResult requestCode = resultCode = $resultCode, intent = $data")
        }
        // Cancelled or failed searches leave the current keywords untouched.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if (data != null) {
            // A missing search_content extra clears the search, since it becomes the empty string.
            viewModel.keywords.value = data.getStringExtra("search_content") ?: ""
        }
    }

    /**
     * Opens the material's detail only for RESULT_OK with PAYMENT_STATE 0. A missing extra reads
     * as -1, and that case, any other state, or a non-OK code does nothing.
     */
    private fun handleBuyVipResult(result: Pair<ThirdPartyMaterial, ActivityResult>?) {
        result?.run {
            val payResult = second
            if (payResult.resultCode == Activity.RESULT_OK) {
                payResult.data?.run {
                    val res = getIntExtra("PAYMENT_STATE", -1)
                    if (res == 0) {
                        openMaterialDetail(first)
                    }
                }
            }
        }
    }

    /**
     * Takes a payment screen's result code and PAYMENT_STATE extra. Only a paid result (RESULT_OK
     * and state 0) reloads the list, so the purchase shows up, as in [handleBuyVipResult].
     */
    fun onPaymentResult(result: Pair<Int, Int?>) {
        if (result.first == Activity.RESULT_OK && result.second == 0) {
            viewModel.refreshTrigger.value = Any()
        }
    }

    /**
     * Marks the bought material as purchased, redraws every row so tiles can reflect that, then
     * opens its detail as if it had been free.
     */
    private fun handleSingleBuyResult(material: ThirdPartyMaterial?) {
        material?.apply {
            purchaseType = ThirdPartyPurchaseType.PURCHASED
            materialAdapter.notifyDataSetChanged()
            openMaterialDetail(this)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "onCreateView")
        }
        // Uses the toolbar from the host activity's layout, not one from this fragment's view.
        initToolbar(requireActivity().findViewById<Toolbar>(R.id.toolbar))
        val binding = LibraryFragmentSuggestBinding.inflate(inflater)
        binding.apply {
            // Lets the data-bound layout observe the view model's LiveData itself.
            lifecycleOwner = this@SuggestLibraryFragment
            setModel(this@SuggestLibraryFragment.viewModel)
            // Each filter chip opens a single-choice dialog for its own filter; the choice lands
            // in the view model and comes back through the observers below.
            libraryOrientation.onClick {
                showOrientationFilter(this@SuggestLibraryFragment)
            }
            libraryAssetFormat.onClick {
                showAssetFormatFilter(this@SuggestLibraryFragment)
            }
            libraryColor.onClick {
                showColorFilter(this@SuggestLibraryFragment)
            }
            libraryGraphical.onClick {
                showGraphicalStyleFilter(this@SuggestLibraryFragment)
            }
            // The retry button on the error layout only sets refreshTrigger; hiding the error view
            // is left to the loadState observers.
            errorLayout.findViewById<TextView>(R.id.net_error_btn).onClick {
                this@SuggestLibraryFragment.viewModel.refreshTrigger.value = Any()
            }
            rvWaterFall.adapter = materialAdapter
            // Two vertical columns with per-item heights, so images of different aspect ratios
            // keep their shape.
            rvWaterFall.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)

            rootView = root
            rootView?.findViewById<LinearLayout>(R.id.ll_search)
            searchEditText = rootView?.findViewById(R.id.et_search)
            clearButton = rootView?.findViewById(R.id.iv_clear)

            // Mirrors keywords into the search box. Setting the text also fires the text watcher
            // below, which shows or hides the clear button.
            viewModel.keywords.observe(viewLifecycleOwner) { text ->
                searchEditText?.setText(text)
            }

            // Not focusable, so a tap never opens the keyboard here. Editing happens on the
            // search-input screen, which is launched with the current text and reports back
            // through onSearchInputResult.
            searchEditText?.apply {
                isFocusable = false
                setOnClickListener {
                    searchInputLaunch.launch(
                        SearchInputRouter.getIntent(
                            context,
                            searchEditText?.text.toString()
                        )
                    )
                }
                // The clear button is visible exactly when the field holds text.
                addTextChangedListener { editable ->
                    clearButton?.isVisible = !editable.isNullOrEmpty()
                }
            }

            // Clears both the field and the keywords. Writing "" to keywords also resets any other
            // observer of the shared view model.
            clearButton?.setOnClickListener {
                searchEditText?.text?.clear()
                viewModel.keywords.value = ""
                clearButton?.isVisible = false
            }

            viewModel.materials.observe(viewLifecycleOwner) { list ->
                materialAdapter.submitList(list)
            }
            // Any non-null error value shows the same network toast, whatever the error is.
            viewModel.errorLiveData.observe(viewLifecycleOwner) { isError ->
                if (isError != null) {
                    ToastUtils.showLong(R.string.library_third_party_network_error)
                }
            }
            // A new load hides the error layout at once, so a retry does not leave a stale error
            // on screen.
            viewModel.loadState.observe(viewLifecycleOwner) { isLoading ->
                if (isLoading == LoadState.LOADING) {
                    binding.errorLayout.isVisible = false
                }
            }
            // A second observer on the same loadState, passed this fragment and the binding; both
            // observers run on each change.
            viewModel.loadState.observe(viewLifecycleOwner, SuggestLoadingObserver<Any>(this@SuggestLibraryFragment, binding))
            // Each filter observer restyles its chip. The chip shows its default label and plain
            // style only when its value is NO_FILTER; any other value switches it to the green
            // style.
            viewModel.graphicalStyle.observe(viewLifecycleOwner) { screen ->
                bindFilterText(
                    this@SuggestLibraryFragment,
                    binding.libraryGraphical,
                    screen == GraphicalStyle.NO_FILTER,
                    R.string.library_filter_graphical
                )
            }
            viewModel.orientation.observe(viewLifecycleOwner) { screen ->
                bindFilterText(
                    this@SuggestLibraryFragment,
                    binding.libraryOrientation,
                    screen == Orientation.NO_FILTER,
                    R.string.library_filter_orientation
                )
            }
            viewModel.colorType.observe(viewLifecycleOwner) { screen ->
                bindFilterText(
                    this@SuggestLibraryFragment,
                    binding.libraryColor,
                    screen == ColorType.NO_FILTER,
                    R.string.library_filter_color
                )
            }
            viewModel.assetFormat.observe(viewLifecycleOwner) { screen ->
                bindFilterText(
                    this@SuggestLibraryFragment,
                    binding.libraryAssetFormat,
                    screen == AssetFormat.NO_FILTER,
                    R.string.library_filter_asset_format
                )
            }
        }
        return binding.root
    }

    /**
     * Asks the host to rebuild the options menu when this fragment becomes visible again, since
     * another fragment may have changed it while this one was hidden.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            requireActivity().invalidateOptionsMenu()
        }
    }

    override fun onMaterialClick(material: ThirdPartyMaterial) {
        Tracker.trackEvent("Library",
            "click_image",
            "",
            null)
        // Paid materials go through the paywall; free ones open directly.
        if (material.needPay) {
            showMaterialPayWallDialog(material)

        } else {
            openMaterialDetail(material)
        }
    }

    /**
     * Passes the material as Gson JSON and forwards any EXTRA_TEXT this fragment was created with,
     * so the detail screen gets the same context the library was opened with.
     */
    private fun openMaterialDetail(material: ThirdPartyMaterial) {
        val intent = Intent(context, ThirdPartyMaterialDetailActivity::class.java)
            .apply {
                putExtra("THIRD_PARTY_MATERIAL", gson.toJson(material))
                putExtra(Intent.EXTRA_TEXT, arguments?.getString(Intent.EXTRA_TEXT))
            }
        detailLaunch.launch(intent)
    }

    /**
     * Builds and shows the paywall for one material. The dialog is shown first and then filled in
     * with price, title and image size once the detail fetch returns.
     */
    private fun showMaterialPayWallDialog(material: ThirdPartyMaterial) {
        // getStringRes and childFragmentManager need an attached fragment, so a tap racing with
        // removal is ignored.
        if (!isAdded) {
            return
        }
        Tracker.trackEvent("Library",
            "saw_upsell",
            "peanuts_libary_pic", null)
        val info = PayWallInfo.Builder()
            .thumbUrl(material.thumbnailUrl)
            .channel(PayWallInfo.PayWallChannel.PEANUT_MATERIAL_LIBRARY)
            .imageRation(material.materialImage?.aspectRatio ?: 0.0f)
            .title(material.description)
            .btnTitle(getStringRes(R.string.library_third_party_unlock_title))
            .btnDesc(getStringRes(R.string.library_third_party_unlock_desc))
            .build()

        val fragment = PayWallDialogFragment.showDialog(
            childFragmentManager,
            info,
            object : PayWallDialogFragment.Callback {
                // Subscription path: closes the paywall, then opens the multi-tab payment screen.
                // Its result is handled by handleBuyVipResult.
                override fun onUpsellAccepted(fragment: DialogFragment) {
                    Tracker.trackEvent("Library",
                        "accepted_upsell",
                        "peanuts_libary_pic", null)
                    fragment.dismissAllowingStateLoss()
                    buyMaterialVIPLaunch.launch(material)
                }

                // Single-purchase path: first fetches the product info, then uses its name as the
                // description for the wallet payment.
                override fun onUseEverCoinClick() {
                    Tracker.trackEvent("Library",
                        "single_purchase",
                        "peanuts_libary_pic", null)
                    // Runs in this fragment's lifecycle scope, not the dialog's, so dismissing the
                    // paywall does not cancel the fetch.
                    lifecycleScope.launch {
                        if (!isAdded) {
                            return@launch
                        }

                        LoadingDialogHelper.show(mActivity, R.string.loading)

                        // The finally block dismisses the loading dialog even if fetchProductInfo
                        // throws or the coroutine is cancelled.
                        val result = try {
                            viewModel.fetchProductInfo(material.productCode)
                        } finally {
                            LoadingDialogHelper.dismiss()
                        }
                        if (result is Either.Right) {
                            val info = result.value as ThirdPartyMaterialProductInfo
                            // Overwrites the material's description in place.
                            // MaterialPaymentContract.createIntent then sends this product name to
                            // the wallet screen.
                            material.description = info.productName
                            buySingleMaterialLaunch.launch(material)
                        }
                        // Every failure, whatever its type, shows the network error toast.
                        if (result is Either.Left) {
                            when (result.value) {
                                else -> {
                                    ToastUtils.showLong(R.string.library_third_party_network_error)
                                }
                            }
                        }
                    }
                }

                override fun onCloseClick() {

                }

                override fun onUpsellDismissed() {
                    Tracker.trackEvent("Library",
                        "dismissed_upsell",
                        "peanuts_libary_pic", null)
                }

                override fun onTermsClick(view: View) {
                    val intent = WebActivity.createIntent(
                        context,
                        Uri.parse("https://www.company.example/legal/image-license/")
                    )
                    startActivity(intent)
                }
            })

        // Tied to the dialog's own lifecycle, so the fetch is cancelled if the paywall goes away
        // first.
        fragment.lifecycleScope.launch {
            val result = viewModel.fetchMaterialDetail(material.id)
            if (result is Either.Right) {
                val materialDetail = result.value as ThirdPartyMaterial
                // The fetched price is divided by 100 before display; for example 1990 becomes
                // 19.9.
                fragment.updatePrice(materialDetail.price / 100.0f)
                fragment.updateTitle(materialDetail.title)
                materialDetail.materialImage?.apply {
                    // For example a 1920 by 1080 image gives "1920 X 1080 px". The second line
                    // uses the asset format of the clicked material, not of the fetched detail.
                    fragment.updateImageInfo("$width X $height px", "$maxStoreSize - ${material.assetFormat}")
                }
            }
            // A server-side ErrorException gets the server-busy message; any other failure gets
            // the network message.
            if (result is Either.Left) {
                when (result.value) {
                    is ErrorException -> {
                        ToastUtils.showLong(R.string.library_third_party_server_busy)
                    }
                    else -> {
                        ToastUtils.showLong(R.string.library_third_party_network_error)
                    }
                }
            }
        }
    }

    override fun getDialogId() = 6900

    override fun getTitleText(): String = getString(R.string.library)

    override fun getFragmentName(): String = "SuggestLibraryFragment"

    companion object {
        const val DEFAULT_INDEX = 0

        /**
         * The dialog starts at the current asset format; the !! throws if the LiveData has no
         * value yet. Options are listed in enum declaration order, and a choice is written
         * straight to the view model.
         */
        internal fun showAssetFormatFilter(fragment: SuggestLibraryFragment) {
            LibraryFilterDialog<AssetFormat>(
                fragment.mActivity,
                fragment.viewModel.assetFormat.value!!,
                AssetFormat.values().toList(),
                {
                    fragment.getAssetFormatLabel(it)
                },
                { _, it ->
                    fragment.viewModel.assetFormat.value = it
                }
            ).show()
        }

        /**
         * Same pattern as the asset-format dialog, for the colour filter.
         */
        internal fun showColorFilter(fragment: SuggestLibraryFragment) {
            LibraryFilterDialog<ColorType>(
                fragment.mActivity,
                fragment.viewModel.colorType.value!!,
                ColorType.values().toList(),
                {
                    fragment.getColorTypeLabel(it)
                },
                { _, it ->
                    fragment.viewModel.colorType.value = it
                }
            ).show()
        }

        /**
         * Same pattern, for orientation.
         */
        internal fun showOrientationFilter(fragment: SuggestLibraryFragment) {
            LibraryFilterDialog<Orientation>(
                fragment.mActivity,
                fragment.viewModel.orientation.value!!,
                Orientation.values().toList(),
                {
                    fragment.getOrientationLabel(it)
                },
                { _, it ->
                    fragment.viewModel.orientation.value = it
                }
            ).show()
        }

        /**
         * Same pattern, for graphical style.
         */
        private fun showGraphicalStyleFilter(fragment: SuggestLibraryFragment) {
            LibraryFilterDialog<GraphicalStyle>(
                fragment.mActivity,
                fragment.viewModel.graphicalStyle.value!!,
                GraphicalStyle.values().toList(),
                {
                    fragment.getGraphicalStyleLabel(it)
                },
                { _, it ->
                    fragment.viewModel.graphicalStyle.value = it
                }
            ).show()
        }

        /**
         * Styles one filter chip. screen is the string resource of the chip's default label.
         */
        internal fun bindFilterText(
            fragment: SuggestLibraryFragment,
            view: TextView,
            isNoFilter: Boolean,
            screen: Int
        ) {
            // With no filter the chip gets its default label, dark text and a plain arrow.
            // Otherwise only the colour and arrow turn green, and the text is left as it is.
            if (isNoFilter) {
                view.setText(fragment.getStringRes(screen))
                view.setTextColor(ContextCompat.getColor(fragment.requireContext(), R.color.yxcommon_day_ff333333))
                view.setCompoundDrawablesWithIntrinsicBounds(
                    0, 0, R.drawable.ic_library_filter_arrow_down, 0
                )
            } else {
                view.setTextColor(ContextCompat.getColor(fragment.requireContext(), R.color.library_menu_green))
                view.setCompoundDrawablesWithIntrinsicBounds(
                    0, 0, R.drawable.ic_library_filter_arrow_down_green, 0
                )
            }
        }
    }

    /**
     * Maps each style to its label; the !! throws if getStringRes returns null. The when has no
     * else branch, so a new enum constant must be added here or this will not compile.
     */
    fun getGraphicalStyleLabel(screen: GraphicalStyle): String = when(screen) {
        GraphicalStyle.NO_FILTER -> getStringRes(R.string.library_all)!!
        GraphicalStyle.PHOTOGRAPHY -> getStringRes(R.string.library_filter_photography)!!
        GraphicalStyle.ILLUSTRATION -> getStringRes(R.string.library_filter_illustration)!!
        GraphicalStyle.VECTOR -> getStringRes(R.string.library_filter_vector)!!
        GraphicalStyle.PANORAMIC_ALL -> getStringRes(R.string.library_filter_panoramic_all)!!
    }

    /**
     * Same mapping for orientation; it also must list every constant.
     */
    fun getOrientationLabel(screen: Orientation): String = when(screen) {
        Orientation.NO_FILTER -> getStringRes(R.string.library_all)!!
        Orientation.HORIZONTAL -> getStringRes(R.string.library_filter_horizontal)!!
        Orientation.VERTICAL -> getStringRes(R.string.library_filter_vertical)!!
        Orientation.SQUARE -> getStringRes(R.string.library_filter_square)!!
    }

    /**
     * Same mapping for colour type.
     */
    fun getColorTypeLabel(screen: ColorType): String = when(screen) {
        ColorType.NO_FILTER -> getStringRes(R.string.library_all)!!
        ColorType.MONOCHROME -> getStringRes(R.string.library_filter_monochrome)!!
        ColorType.CHROMA -> getStringRes(R.string.library_filter_chroma)!!
    }

    // Formats other than "no filter" are shown by their enum name
    fun getAssetFormatLabel(screen: AssetFormat): String = when(screen) {
        AssetFormat.NO_FILTER -> getStringRes(R.string.library_all)!!
        else -> screen.name
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Slides the whole fragment view up by the standard toolbar height over the platform's short
     * animation time. Only when the slide finishes is the action bar hidden.
     */
    internal fun hideToolbar() {
        rootView?.animate()
            ?.y(-mActivity.resources.getDimension(R.dimen.standard_toolbar_height))
            ?.setDuration(mActivity.resources.getInteger(android.R.integer.config_shortAnimTime).toLong())
            ?.setListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {}

                override fun onAnimationEnd(animation: Animator) {
                    mActivity.supportActionBar?.hide()
                }

                override fun onAnimationCancel(animation: Animator) {}

                override fun onAnimationStart(animation: Animator) {}
            })
            ?.start()
    }

    /**
     * Slides the view back to y 0. Clearing the listener stops the listener left by hideToolbar
     * from hiding the action bar again when this animation ends.
     */
    internal fun showToolbar() {
        rootView?.animate()
            ?.y(0f)
            ?.setDuration(mActivity.resources.getInteger(android.R.integer.config_shortAnimTime).toLong())
            ?.setListener(null)
            ?.start()
    }

    /**
     * Starts the wallet payment screen for one material and turns its result into the material, or
     * null when the payment was not OK.
     */
    private inner class MaterialPaymentContract :
        ActivityResultContract<ThirdPartyMaterial, ThirdPartyMaterial?>() {
        lateinit var material: ThirdPartyMaterial

        override fun createIntent(context: Context, input: ThirdPartyMaterial): Intent {
            // Remembered in both places: the field for the normal case, the JSON for after
            // recreation, when this contract instance is new and the field is unset.
            material = input
            paymentMaterialJson = gson.toJson(input)
            val productCode = input.productCode
            val description = input.description
            // A material with no type sends the NOT_SUPPORT_MATERIAL_TYPE id.
            val data = gson.toJson(MaterialPayment(
                input.materialSource,
                input.materialType?.id ?: ThirdPartyMaterialType.NOT_SUPPORT_MATERIAL_TYPE.id,
                input.id
            ))
            return WalletPaymentActivity.createIntent(context, productCode, description).apply {
                putExtra("feature_type", "materialLibrary")
                putExtra("feature_data", data)
            }
        }

        /**
         * The fallback deserialises paymentMaterialJson; that only works if a launch since the
         * last restore wrote it.
         */
        override fun parseResult(resultCode: Int, intent: Intent?): ThirdPartyMaterial? {
            return if (resultCode != Activity.RESULT_OK) null
            else if (::material.isInitialized) material
            else gson.fromJson(paymentMaterialJson, ThirdPartyMaterial::class.java)
        }
    }

    /**
     * Starts the multi-tab payment screen for a material and always returns that material with the
     * raw result. The nullable return type is never used for null here.
     */
    private inner class MultiTabPaymentContract :
        ActivityResultContract<ThirdPartyMaterial, Pair<ThirdPartyMaterial, ActivityResult>?>() {
        lateinit var material: ThirdPartyMaterial

        override fun createIntent(context: Context, input: ThirdPartyMaterial): Intent {
            material = input
            paymentMaterialJson = gson.toJson(input)
            val activity: FragmentActivity = this@SuggestLibraryFragment.getHostActivity()
            // Two tabs in fixed order: a resource pack tagged with this library's source string,
            // then super VIP with an empty source.
            val filterInfoBuild =
                FilterInfo.Builder()
                    .apply {
                        packType(PackType.RES_PACK)
                        source("peanuts_libary_pic")
                    }
            val resourcePackFilterInfo = filterInfoBuild.build()
            val superFilterInfo = FilterInfo.Builder()
                .apply {
                    packType(PackType.SUPER_VIP)
                    source("")
                }.build()
            return MultiTabPaymentActivity.createIntent(
                activity,
                arrayOf(resourcePackFilterInfo, superFilterInfo)
            )
        }

        override fun parseResult(
            resultCode: Int,
            intent: Intent?
        ): Pair<ThirdPartyMaterial, ActivityResult> {
            // Wraps the code and intent in an ActivityResult, so the caller checks RESULT_OK and
            // PAYMENT_STATE itself.
            return Pair(if (::material.isInitialized) material
                else gson.fromJson(paymentMaterialJson, ThirdPartyMaterial::class.java),
                ActivityResult(resultCode, intent))
        }


    }
}
