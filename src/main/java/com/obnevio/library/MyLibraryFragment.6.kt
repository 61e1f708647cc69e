package com.obnevio.library

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.Keep
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import codes.ActionCodes
import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.evernote.audio.AudioPlayer
import com.evernote.client.SyncService
import com.evernote.client.tracker.Tracker
import com.evernote.ui.EvernoteFragment
import com.evernote.util.ServiceLocator
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import com.obnevio.eldaren.R
import com.obnevio.library.bean.MatchType
import com.obnevio.library.bean.Material
import com.obnevio.library.bean.MaterialInfoBean
import com.obnevio.library.http.LibraryServiceProvider
import com.obnevio.library.http.MaterialApi
import com.obnevio.library.http.MaterialApi2
import com.obnevio.library.http.SyncEvent
import com.obnevio.rxbus.RxBusSubscribe
import app.config.ConfigManager
import constants.FilterType
import constants.MaterialDataType
import logging.Logger2
import app.library.LibraryMaterialSelection
import app.library.SortOrder
import app.library.ViewModes
import text2.AppUtils2
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.properties.ReadWriteProperty

open class MyLibraryFragment() : EvernoteFragment(), SwipeRefreshLayout.OnRefreshListener, LibraryCallback,
        Handler.Callback, ActionMode.Callback {

    private var isMultiSelectMode = false
    @Volatile
    private var isPlaying = false
    private var animDuration: Long = 0

    private var audioPlayer: AudioPlayer? = null
    private var libraryClient: MaterialManager? = null
    private var rootView: View? = null
    private var categoryTabs: TabLayout? = null
    private var gridLayoutManager: GridLayoutManager? = null
    private var createNoteButton: TextView? = null
    private var bottomBar: LinearLayout? = null
    private var clearSearchButton: ImageView? = null
    private var albumUri: Uri? = null
    private var isDragging = false
    private val gaName: String
    private val searchEnableKey: String
    private var currentTab: FilterType
    private var viewMode: Int = 0
    private var sortOption: SortOrder
    private var searchKeyword: String? = null

    private val materialInfos = ArrayList<MaterialInfoBean>()

    private val filterPreference: ReadWriteProperty<Any, Boolean>

    private val isSearchFilterOn: Boolean
        get() = filterPreference.getValue(this, ::isSearchFilterOn)

    inner class DateHolder(view: View) : RecyclerView.ViewHolder(view) {
        var createDateView: TextView
            private set

        init {
            createDateView = view.findViewById(R.id.material_item_create_date)
            view.setTag(TYPE_ALL)
        }
    }


    override fun onResume() {
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(4, null, null, "onResume shouldRefreshData = " + LibraryMaterialSelection.isMultiSelectMode())
        }
        super.onResume()
        // The bottom bar is hidden unless the config flag under searchEnableKey is set.
        bottomBar?.visibility = if (ConfigManager.getInstance().getConfig<Boolean>(searchEnableKey, false)) View.VISIBLE else View.GONE
        // Leaving multi-select mode slides the root view back to y = 0.
        if (isMultiSelectMode) {
            isMultiSelectMode = false
            rootView?.run {
                animate().y(0f).setDuration(animDuration).setListener(null).start()
            }
        }

        // Only runs once per returned material because the selection is cleared below; a title
        // edit that drops the search keyword (case-insensitive) removes the item from the filtered
        // results.
        val need2Refresh = if (LibraryMaterialSelection.getCurrentMaterial() != null) {
            var needRemove = false
            if (isSearchFilterOn) {
                val i = materialInfos.find {
                    TextUtils.equals(it.materialId, LibraryMaterialSelection.getCurrentMaterial()?.materialId)
                }
                if (i != null &&
                        i.matchedFields?.contains(MatchType.TITLE.value) == true) {
                    // A null name counts as no longer matching; a null keyword becomes "", which
                    // every name contains, so nothing is removed.
                    needRemove = LibraryMaterialSelection.getCurrentMaterial()
                            ?.name?.contains(searchKeyword ?: "", true)?.not() ?: true
                }
                if (needRemove) {
                    materialInfos.remove(i)
                }

            }
            LibraryMaterialSelection.setCurrentMaterial(null)
            needRemove
        } else {
            false
        }


        // The multi-select flag is reset before reloading so the reload is not repeated on the
        // next resume.
        if (need2Refresh) {
            LibraryMaterialSelection.setMultiSelectMode(false)
            loadMaterialsFromDatabase()
        } else {
            if (LibraryMaterialSelection.isMultiSelectMode()) {
                LibraryMaterialSelection.setMultiSelectMode(false)
                loadMaterialsFromDatabase()

            }
        }

        audioPlayer?.resume()
    }

    override fun onStart() {
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(4, null, null, "onStart")
        }
        super.onStart()
    }

    override fun onStop() {
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(4, null, null, "onStop")
        }
        super.onStop()
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(4, null, null, "onViewCreated")
        }
        super.onViewCreated(view, bundle)
        startSyncFromInit()
        // A data URI on the pending intent is imported as an album image once the view exists.
        pendingIntent?.data?.run { addAlbumImage(this) }
    }

    override fun setPendingIntent(intent: Intent): Boolean {
        super.setPendingIntent(intent)
        // Only ACTION_SEND_MULTIPLE adds attachments, but every intent is reported as accepted.
        if (TextUtils.equals(Intent.ACTION_SEND_MULTIPLE, intent.action)) {
            addAttachmentsFromIntent(intent)
            Tracker.trackEvent("file_drag", "drag_to_library_suc", "", null)
        }
        return true
    }

    override fun setArguments(bundle: Bundle?) {
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(4, null, null, "set arguments")
        }
        super.setArguments(bundle)
        // TAB_TYPE must be present; the cast throws if the argument is missing or null.
        currentTab = arguments?.getSerializable("TAB_TYPE") as FilterType
        // View type and sort order are stored per gaName and tab; the picture tab defaults to 1,
        // other tabs to 2, and sorting defaults to creation date.
        viewMode = if (currentTab == FilterType.TAB_PICTURE) {
            ViewModes.viewTypePrefs
                    .getViewType(gaName, currentTab, 1)
        } else {
            ViewModes.viewTypePrefs
                    .getViewType(gaName, currentTab, 2)
        }
        sortOption = SortOrder
                .getSortOrder(gaName, currentTab, SortOrder.DATE_CREATED)
    }

    @Keep
    @RxBusSubscribe
    fun syncCompleteRefresh(syncCompleteEvent: SyncEvent) {
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(4, null, null, "syncCompleteRefresh")
        }
        // syncType 0 just reloads; any other type wipes the stored view and sort preferences,
        // download state and cached service, closes the screen and requests a fresh sync.
        when (syncCompleteEvent.syncType) {
            0 -> {
                loadMaterialsFromDatabase()
                stopRefreshing()
            }
            else -> {
                loadMaterialsFromDatabase()
                stopRefreshing()
                ViewModes.viewTypePrefs.clearViewTypes(gaName)
                SortOrder.clearSortOrders(gaName)
                // clearDownload is only called when a library client exists.
                libraryClient?.let {
                    MaterialApi2.clearDownload()
                }
                LibraryServiceProvider.clearService()
                finishActivity()
                SyncService.requestSync(null, "LibraryListFragment/syncCompleteRefresh")
            }
        }

    }


    override fun onFragmentIntent(context: Context, intent: Intent): Boolean {
        // Returning true marks the logout intent as handled.
        if (intent.action == "com.obnevio.action.LOGOUT_DONE.V2") {
            finishActivity()
            return true
        }
        return false
    }

    override fun onComplete() {
        // Playback finished: stop the player and show the category tabs again.
        audioPlayer?.stop()
        isPlaying = false
        categoryTabs?.run {
            visibility = View.VISIBLE
        }
    }

    override fun getDialogId() = 6525

    override fun refreshOnStart() {
    }


    override fun onActionItemClicked(mode: ActionMode, item: MenuItem) = true

    override fun onPrepareActionMode(mode: ActionMode, menu: Menu) = true


inner class MaterialListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var materials: List<Material> = ArrayList(0)

    private val dateFormat = SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())


    override fun getItemCount(): Int {

        // An empty list still yields one row for the empty view; otherwise one extra row for the
        // header unless more items are loading.
        val count = materials.size
        if (count == 0) return 1

        return when {
            isLoadingMore -> {
                count
            }
            else -> {
                count + 1
            }

        }
    }

    override fun getItemViewType(position: Int): Int {

        val count = materials.size
        return when {
            // This type has no case in onCreateViewHolder and falls through to the empty-view
            // holder.
            position == 0 && count == 0 -> {
                TYPE_AUDIO
            }
            isLoadingMore -> {
                // While loading more there is no header row, so the position indexes the list
                // directly; a null materialId marks a date row.
                when(materials[position].materialId){
                    null -> TYPE_VIDEO
                    else -> {
                        when (ActionCodes.fromCode(viewMode)) {
                            ActionCodes.VIEW_LIST -> {
                                TYPE_FILE
                            }
                            ActionCodes.VIEW_GRID -> {
                                TYPE_IMAGE
                            }
                        }
                    }
                }
            }
            position == 0 && count > 0 -> {
                TYPE_ALL
            }
            else -> {
                // Minus one skips the header row at position 0.
                when (materials[position-1].materialId) {
                    null -> {
                        TYPE_VIDEO
                    }
                    else -> {
                        when (ActionCodes.fromCode(viewMode)) {
                            ActionCodes.VIEW_LIST -> {
                                TYPE_FILE
                            }
                            ActionCodes.VIEW_GRID -> {
                                TYPE_IMAGE
                            }
                        }
                    }

                }
            }
        }
    }

    val materialsProperty: List<Material>
        get() = materials


    // Adapter position of the material, or -1; shifted by one while the header row is shown
    fun indexOfMaterial(materialId: String?): Int {
        if (TextUtils.isEmpty(materialId)) return -1
        val lastIndex = materials.lastIndex
        if (lastIndex >= 0) {
            for (index in 0..lastIndex) {
                if (materialId.equals(materials[index].materialId)) {
                    return if (isLoadingMore) index else 1 + index
                } else {
                    if (index == lastIndex) return -1
                }
            }
        }
        return -1
    }

    fun refreshLayoutManager() {
        // The span lookup is only installed when viewMode is 1; other modes leave the layout
        // manager unchanged.
        if (viewMode == 1) {
            // Header, empty and date rows take the full span count so they sit on their own line;
            // material cells take one span each.
            gridLayoutManager?.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return if (!(getItemViewType(position) == TYPE_ALL || getItemViewType(position) == TYPE_AUDIO|| getItemViewType(position) == TYPE_VIDEO ))
                        1
                    else {
                        //将该header赋值成spancount大小
                        gridLayoutManager?.spanCount!!
                    }
                }
            }
            recyclerView?.layoutManager = gridLayoutManager
            listAdapter?.notifyDataSetChanged()
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        refreshLayoutManager()
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_FILE ->{
                val view = LayoutInflater.from(mActivity).inflate(R.layout.library_grid_item, viewGroup, false)
                GridItemHolder(view)
            }
            TYPE_IMAGE -> {
                val view = LayoutInflater.from(mActivity).inflate(R.layout.library_list_item, viewGroup, false)
                ListItemHolder(view)
            }
            TYPE_ALL ->{
                val view = LayoutInflater.from(mActivity).inflate(R.layout.library_list_item_header, viewGroup, false)
                HeaderHolder(view)
            }
            TYPE_VIDEO -> {
                val view = LayoutInflater.from(mActivity).inflate(R.layout.library_list_item_time, viewGroup, false)
                DateHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(mActivity).inflate(R.layout.library_list_item_empty, viewGroup, false)
                EmptyViewHolder(view)
            }
        }

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            // Only the first payload is read, and it must be an Int progress value; an empty
            // payload list means a full rebind.
            val progress = payloads[0] as Int
            if (holder is GridItemHolder) {
                holder.progressBar.progress = progress
                // A progress of 0 or 1 is taken as the start of a transfer, so the status icon is
                // swapped for the progress bar.
                if (progress <= 1) {
                    holder.statusView.visibility = View.GONE
                    holder.progressBar.visibility = View.VISIBLE
                }
            } else if (holder is ListItemHolder) {
                holder.pb.progress = progress
                if (progress <= 1) {
                    holder.statusView.visibility = View.GONE
                    holder.pb.visibility = View.VISIBLE
                }
            }
        }
    }

    private fun loadThumbnail(material: Material, thumbView: ImageView) {

        // Dirty materials with a local file have no server copy yet, so the thumbnail comes from
        // disk.
        if (material.dirty && material.localFilePath != null) {
            // Not yet uploaded: load the local file directly
            Glide.with(thumbView)
                    .load(File(material.localFilePath))
                    .apply(
                            RequestOptions()
                                    .override(
                                            AppUtils2.dpToPx(context, 165F),
                                            AppUtils2.dpToPx(context, 165F)
                                    )
                                    .transform(
                                            CenterCrop(),
                                            RoundedCorners(AppUtils2.dpToPx(context, 6F))
                                    )
                    )
                    .into(thumbView)
        } else {
            // Fetch the thumbnail from the service with the account's auth headers
            var authToken = androidx.appcompat.view.a_2.o("Global.accountManager()", "Global.accountManager().account.info()")
            // A missing token is sent as an empty header value rather than omitting the header.
            authToken = if (authToken == null) "" else authToken
            val serviceData = JsonObject()
            serviceData.addProperty("materialId", material.materialId)
            serviceData.addProperty("materialDataType", MaterialDataType.THUMBNAIL.id)
            val account = ServiceLocator.accountManager()
                    .account
            // The two literals join into
            // ".../files/common-services/binary-datas?serviceType=1&serviceData={...}", with the
            // JSON object's string form placed in the query.
            val url = "${account.accountInfo.serviceUrl}" +
                    "/files/common-services/binary-data" +
                    "s?serviceType=1&serviceData=$serviceData"
            val glideUrl = GlideUrl(
                    url,
                    LazyHeaders.Builder()
                            .addHeader("yxbj-auth-token", authToken)
                            .addHeader("yxbj-account-type", MaterialApi.currentAccountType.toString())
                            .build()

            )
            // Both branches request a 165dp square, center-cropped with 6dp rounded corners; a
            // remote load shows the file-type icon, chosen by extension, until it arrives.
            Glide.with(thumbView)
                    .load(glideUrl)
                    .placeholder(LibraryMaterialSelection.getFileIconResId(material.extension ?: ""))
                    .apply(
                            RequestOptions()
                                    .override(AppUtils2.dpToPx(context, 165F), AppUtils2.dpToPx(context, 165F))
                                    .transform(CenterCrop(), RoundedCorners(AppUtils2.dpToPx(context, 6F)))
                    )
                    .into(thumbView)
        }

    }

}

}
