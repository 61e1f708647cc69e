package com.obnevio.library

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionManager
import com.evernote.android.permission.PermissionManager.PermissionState
import com.evernote.audio.AudioPlayer
import com.evernote.client.tracker.Tracker
import com.evernote.messages.PermissionExplanationActivity
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.widget.CustomSwipeRefreshLayout
import com.evernote.util.ToastUtils
import com.evernote.util.ViewUtils
import com.google.android.material.tabs.TabLayout
import com.obnevio.eldaren.R
import com.obnevio.library.http.LibrarySyncService
import com.obnevio.library.http.LibraryServiceProvider
import com.obnevio.library.http.MaterialApi2
import com.obnevio.library.viewmodel.LibraryViewModel
import an.a_2
import enums.EnumOrdinals
import io.reactivex.disposables.Disposable
import kp.d_2
import libraryui.LibraryUiHelper
import logging.Logger2
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

class MyLibraryFragment : EvernoteFragment(), SwipeRefreshLayout.OnRefreshListener, LibraryCallback,
    Handler.Callback, ActionMode.Callback {
    private var rootView: View? = null
    private var categoryTabs: TabLayout? = null

    private var pullRefreshLayout: CustomSwipeRefreshLayout? = null
    private var fileList: RecyclerView? = null
    private var adapter: MaterialListAdapter? = null
    private var gridLayoutManager: GridLayoutManager? = null
    private var layoutManager: LinearLayoutManager? = null

    private var dateFormat: SimpleDateFormat? = null

    private var bottomLayout: LinearLayout? = null

    private var createNoteButton: TextView? = null
    private var copyButton: TextView? = null
    private var deleteButton: TextView? = null

    private var bottomBar: LinearLayout? = null
    private var searchEditText: EditText? = null
    private var clearSearchButton: ImageView? = null
    private var addFloatButton: View? = null

    private var animDuration: Long = 0
    private var toolbarHeight: Float = 0f

    private var isDragging: Boolean = false

    private val permissionRequestCode: Int

    private var audioPlayer: AudioPlayer? = null

    private val lazyBridge: d_2<LibraryViewModel>

    private var columnCount: Int = 0


    // 当前是显示列表或者表格中
    private var viewMode: Int = 0

    private var orientation: Int = 0

    @Volatile
    private var isRecording: Boolean = false

    private var actionModeActive: Boolean = false

    // 判断是否用于选择素材来创建一个新笔记。
    private var createNoteMode: Boolean = false

    private var libraryClient: MaterialManager? = null

    private var disposable: Disposable? = null

    // 顶部信息栏控制
    private var bannerContainer: FrameLayout? = null

    private val downloadProgressMap: HashMap<String, Int> = HashMap()

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        if (createNoteMode) {
            inflater.inflate(R.menu.library_menu_add, menu)

            // #素材库#选择素材后续操作
            val doneItem = menu.findItem(R.id.library_main_add)
            // The done item uses an action view. Clicks on an action view are not routed to
            // onOptionsItemSelected, so the view needs its own listener.
            if (doneItem != null) {
                val addActionView = doneItem.actionView
                addActionView?.setOnClickListener(MyLibraryFragmentMenuClickListener(menu, doneItem))
            }
        } else {
            inflater.inflate(R.menu.library_menu, menu)
        }
        // The helper gets the menu first, because updateAddButtonState works on the menu stored
        // here.
        LibraryUiHelper.setOptionsMenu(menu)
        LibraryUiHelper.updateAddButtonState()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        if (Logger2.isLoggable(Log.INFO, null)) {
            Logger2.log(Log.INFO, null, null, "onCreateView")
        }
        super.onCreateView(inflater, container, savedInstanceState)

        rootView = inflater.inflate(R.layout.library_fragment_material_list, container, false)
        // A missing arguments bundle or any other EXTRA_TEXT value leaves this false, which means
        // normal library mode.
        createNoteMode = "com.obnevio.action.CREATE_NEW_NOTE" == arguments?.getString(Intent.EXTRA_TEXT)
        initToolbar(requireActivity().findViewById<Toolbar>(R.id.toolbar))
        categoryTabs = rootView?.findViewById(R.id.library_indicator)
        if (null != categoryTabs) {
            categoryTabs?.addTab(categoryTabs?.newTab()!!.setText(R.string.library_all))
            categoryTabs?.addTab(categoryTabs?.newTab()!!.setText(R.string.library_picture))
            categoryTabs?.addTab(categoryTabs?.newTab()!!.setText(R.string.library_files))
            categoryTabs?.addTab(categoryTabs?.newTab()!!.setText(R.string.library_audio))

            categoryTabs?.addTab(categoryTabs?.newTab()!!.setText(R.string.library_video))
            categoryTabs?.addTab(categoryTabs?.newTab()!!.setText(R.string.library_other))

            categoryTabs?.addOnTabSelectedListener(LibraryTabSelectedListener(this))
        }
        libraryClient = MaterialManager.getInstance()
        dateFormat = SimpleDateFormat(getString(R.string.library_date_format_with_year), Locale.getDefault())
        pullRefreshLayout = rootView?.findViewById(R.id.library_pull_refresh)
        pullRefreshLayout?.setOnRefreshListener(this)
        pullRefreshLayout?.setColorSchemeResources(R.color.pull_to_refresh)
        // 初始化屏幕朝向
        orientation = if (ViewUtils.isLandscape(mActivity)) Configuration.ORIENTATION_LANDSCAPE else Configuration.ORIENTATION_PORTRAIT
        val displayMetrics = resources.displayMetrics
        columnCount = resources.getDimensionPixelOffset(R.dimen.library_grid_item_width)
        // Integer division rounds down, so columns never overflow the screen width. columnCount
        // holds the item width in pixels here, not a count.
        val spanCount = displayMetrics.widthPixels / columnCount
        if (Logger2.isLoggable(Log.INFO, null)) {
            Logger2.log(Log.INFO, null, null, "GridLayoutManager spanCount = " + spanCount)
        }
        // Splits the width left over after the grid columns evenly between both sides of each
        // column. For example, a width of 1080 px and an item width of 300 px give 3 spans, 180 px
        // left over, and 180 / 6 = 30 px per side. The item width must not exceed the screen
        // width, or spanCount becomes 0 and this division fails.
        val offset = (displayMetrics.widthPixels - columnCount * spanCount) / (spanCount * 2)
        gridLayoutManager = GridLayoutManager(mActivity, spanCount)
        layoutManager = LinearLayoutManager(mActivity)
        fileList = rootView?.findViewById(R.id.library_file_list)

        // The decoration and layout manager are attached only when the adapter is first created,
        // so repeated view creation does not stack decorations.
        if (adapter == null) {
            adapter = MaterialListAdapter()
            adapter!!.setMaterials(ArrayList(0))
            fileList?.addItemDecoration(LibraryItemDecoration(this, offset))
            // Maps the stored view mode to its branch below
            when (LibraryWhenMappings.viewModeMapping[EnumOrdinals.ordinal(viewMode)]) {
                1 -> {
                    adapter?.refreshLayoutManager()
                    fileList?.layoutManager = gridLayoutManager
                }

                2 -> fileList?.layoutManager = layoutManager
            }

            fileList?.adapter = adapter
        }

        // 顶部信息栏初始化
        bannerContainer = rootView?.findViewById(R.id.info_card_container)

        addFloatButton = rootView?.findViewById(R.id.add_material_float_btn)
        addFloatButton?.setOnClickListener(this)
        fileList?.addOnScrollListener(LibraryScrollListener(this))

        // #素材库- bottom bar views
        bottomLayout = rootView?.findViewById(R.id.multi_select_operation)
        bottomLayout?.visibility = View.GONE
        createNoteButton = rootView?.findViewById(R.id.new_note_with_material)
        copyButton = rootView?.findViewById(R.id.offline_material)
        deleteButton = rootView?.findViewById(R.id.delete_material)
        if (createNoteMode) {
            var actionBarToolbar = toolbar

            actionBarToolbar!!.setNavigationIcon(R.drawable.vd_ic_close_action_mode)
            addFloatButton?.setVisibility(View.GONE)
        }
        LibraryUiHelper.clearSelection()
        // In create-note mode, selection is active from the start and does not wait for the select
        // menu item.
        actionModeActive = createNoteMode
        animDuration = (mActivity as EvernoteFragmentActivity).resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
        toolbarHeight = (mActivity as EvernoteFragmentActivity).resources.getDimension(R.dimen.standard_toolbar_height)


// 搜索触发

        bottomBar = rootView?.findViewById(R.id.ll_search)
        searchEditText = rootView?.findViewById(R.id.et_search)
        clearSearchButton = rootView?.findViewById(R.id.iv_clear)
        // Not focusable, so a tap reaches SearchClickListener without opening the keyboard on this
        // screen.
        searchEditText?.setFocusable(false)
        // 点击事件
        searchEditText?.setOnClickListener(SearchClickListener(this))
        searchEditText?.addTextChangedListener(LibrarySearchTextWatcher(this))
        clearSearchButton?.setOnClickListener(LibraryClickListener(this))
        // Observing with viewLifecycleOwner removes the observer in onDestroyView, so refreshes
        // never touch a destroyed view.
        lazyBridge.value.refreshTrigger.observe(viewLifecycleOwner, RefreshObserver(this))      // 订阅刷新事件
        return rootView
    }

    override fun onDestroy() {
        disposable?.dispose()
        // Recording is stopped before the player is released and the services are cleared.
        if (this.isRecording) {
            this.stopRecordingAndAttach()
        }
        audioPlayer?.release()

        // libraryClient is set only in onCreateView, so downloads are cleared only if a view was
        // created.
        if (null != libraryClient) {
            MaterialApi2.clearDownload()
        }
        val syncService = LibrarySyncService
        LibraryServiceProvider.clearService()
        a_2.b().g(this)
        super.onDestroy()
    }

    override fun onDestroyActionMode(mode: ActionMode) {
        LibraryUiHelper.clearSelection()
        actionModeActive = false
        LibraryUiHelper.setOptionsMenu(null)
        // In create-note mode the screen exists only to pick materials, so leaving selection
        // closes the activity.
        if (createNoteMode) {
            mActivity.finish()
        } else {
            bottomLayout?.visibility = View.GONE
            // The add button stays hidden while a search filter is applied.
            addFloatButton?.visibility = if (isSearchFilterOn()) View.GONE else View.VISIBLE
            val materials = adapter?.getMaterials()
            if (materials != null) {
                // Clears the per-item selected flags so the redraw shows nothing checked.
                for (log in materials) {
                    log.isSelected = false
                }
            }
            adapter?.notifyDataSetChanged()
        }
    }

    override fun onDestroyView() {
        if (Logger2.isLoggable(Log.INFO, null)) {
            Logger2.log(Log.INFO, null, null, "onDestroyView")
        }
        // The selection map lives in LibraryUiHelper, not in this fragment, so it is emptied here
        // along with download progress when the view goes.
        downloadProgressMap.clear()
        LibraryUiHelper.selectedMaterials.clear()
        super.onDestroyView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            // Rebuilds the menu when the fragment is shown again, so it matches the current mode.
            requireActivity().invalidateOptionsMenu()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.library_main_add -> {
                // #素材库#选择素材后点击确定，保存素材，返回笔记界面
                val materialList = ArrayList(LibraryUiHelper.selectedMaterials.values)
                // The whole confirmation is refused if any selected material lacks a local file.
                // An empty selection passes this check and returns empty lists with RESULT_OK.
                if (materialList.any { !it.hasLocalFile }) {
                    ToastUtils.showLong(R.string.library_tips_please_dowload)
                    return true
                }
                // Past the check above, every material has a local file, so this keeps the full
                // list in selection order.
                val attachmentFiles = List(materialList.filter { material -> material.hasLocalFile }.size) { index -> materialList.filter { material -> material.hasLocalFile }[index] }
                val materialUris = ArrayList<Uri>(10)
                for (material in attachmentFiles) {
                    materialUris.add(Uri.fromFile(File(material.localFilePath)))
                }
                val materialIds = ArrayList<String>(10)
                // Ids are added in the same order as the URIs, so index i of both extras refers to
                // the same material.
                attachmentFiles.forEach { materialIds.add(it.materialId) }
                LibraryUiHelper.clearSelection()
                val data = Intent("com.obnevio.action.CREATE_NEW_NOTE")
                data.putParcelableArrayListExtra(Intent.EXTRA_STREAM, materialUris)
                data.putStringArrayListExtra(Intent.EXTRA_LOCAL_ONLY, materialIds)
                // Lets the receiving screen read the file URIs handed back in EXTRA_STREAM.
                data.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                // The selection, action-mode flag and stored menu are reset before finishing, so
                // no stale state remains in LibraryUiHelper.
                LibraryUiHelper.clearSelection()
                actionModeActive = false
                LibraryUiHelper.setOptionsMenu(null)
                mActivity.setResult(Activity.RESULT_OK, data)
                mActivity.finish()
            }

            R.id.library_main_select -> enterSelectionMode()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun onPause() {
        if (Logger2.isLoggable(Log.INFO, null)) {
            Logger2.log(Log.INFO, null, null, "onPause")
        }
        super.onPause()
        // Playback stops while the fragment is not in the foreground. The player itself is
        // released only in onDestroy.
        if (null != audioPlayer) {
            audioPlayer?.pause()
        }
    }

    override fun onRefresh() {
        Tracker.sendEvent("Library", "try_sync", "", null)
        if (Logger2.isLoggable(Log.INFO, null)) {
            Logger2.log(Log.INFO, null, null, "onRefresh")
        }

        val syncService = LibrarySyncService
        if (Logger2.isLoggable(Log.INFO, null)) {
            Logger2.log(Log.INFO, null, null, "start sync from refresh list, startSuccess = true")
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == permissionRequestCode) {
            val deniedPermissionIndexes = ArrayList<Int>()
            for (i in grantResults.indices) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissionIndexes.add(i)
                }
            }

            // An empty grantResults, as delivered when the request is interrupted, also leaves
            // this list empty and reaches startVideoCapture.
            if (deniedPermissionIndexes.isEmpty()) {
                startVideoCapture()
            } else {
                // Each denied permission gets its own explanation, so one result can show several
                // screens.
                for (deniedPermissionIndex in deniedPermissionIndexes) {
                    if (shouldShowRequestPermissionRationale(permissions[deniedPermissionIndex])) {
                        PermissionExplanationActivity.showRationale(this, permissions[deniedPermissionIndex])
                    } else {
                        PermissionExplanationActivity.showPermanentlyDenied(this, permissions[deniedPermissionIndex])
                    }
                }
            }
        } else {
            // Any other request code is checked against microphone, camera and storage in turn. A
            // null state skips that permission, and more than one branch can act on the same
            // result.
            var permissionState = PermissionManager.getInstance().getResult(Permission.MICROPHONE, permissions, grantResults)
            permissionState?.let {
                when (it) {
                    PermissionState.GRANTED -> this.startRecording()

                    PermissionState.DENIED -> {
                        PermissionExplanationActivity.showExplanation(this, PermissionExplanationActivity.ExplanationType.MICROPHONE)
                    }

                    PermissionState.DENIED_FOREVER -> {
                        PermissionExplanationActivity.showExplanation(this, PermissionExplanationActivity.ExplanationType.MICROPHONE_DENIED)
                    }

                    else -> {
                    }
                }
            }
            permissionState = PermissionManager.getInstance().getResult(Permission.CAMERA, permissions, grantResults)
            permissionState?.let {
                when (it) {
                    PermissionState.GRANTED -> this.takePicture()

                    PermissionState.DENIED -> {
                        PermissionExplanationActivity.showExplanation(this, PermissionExplanationActivity.ExplanationType.CAMERA)
                    }

                    PermissionState.DENIED_FOREVER -> {
                        PermissionExplanationActivity.showExplanation(this, PermissionExplanationActivity.ExplanationType.CAMERA_DENIED)
                    }

                    else -> {
                    }
                }
            }
            // The flag is reset before the result is read, so it affects only this one result. A
            // storage grant then leads to takePicture instead of pickFile.
            if (isDragging) {
                isDragging = false
                permissionState = PermissionManager.getInstance().getResult(Permission.STORAGE, permissions, grantResults)
                permissionState?.let {
                    when (it) {
                        PermissionState.GRANTED -> takePicture()

                        PermissionState.DENIED -> {
                            PermissionExplanationActivity.showExplanation(this, PermissionExplanationActivity.ExplanationType.STORAGE_REQUIRED)
                        }

                        PermissionState.DENIED_FOREVER -> {
                            PermissionExplanationActivity.showExplanation(this, PermissionExplanationActivity.ExplanationType.STORAGE_REQUIRED_DENIED)
                        }

                        else -> {
                        }
                    }
                }
            } else {
                permissionState = PermissionManager.getInstance().getResult(Permission.STORAGE, permissions, grantResults)
                permissionState?.let {
                    when (it) {
                        PermissionState.GRANTED -> this.pickFile()

                        PermissionState.DENIED -> {
                            PermissionExplanationActivity.showExplanation(this, PermissionExplanationActivity.ExplanationType.STORAGE_REQUIRED)
                        }

                        PermissionState.DENIED_FOREVER -> {
                            PermissionExplanationActivity.showExplanation(this, PermissionExplanationActivity.ExplanationType.STORAGE_REQUIRED_DENIED)
                        }

                        else -> {
                        }
                    }
                }
            }
        }
    }
}
