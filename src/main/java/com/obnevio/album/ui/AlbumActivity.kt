/*
 * Runs a photo-picker screen. It shows album files in a grid grouped into folders, lets the user
 * check up to a maximum count, preview the choice, optionally crop the first pick, and return the
 * checked list as the result. onCreate reads the intent options, builds the toolbar and grid, then
 * either loads data through the presenter or first asks for storage permission; the presenter
 * answers through onAlbumDataLoaded. The checkedFiles list is shared state that item checks,
 * preview results and crop results all change, and refreshCounts keeps the subtitle and preview
 * button in step with it. The companion helpers take the activity as an argument and reach its
 * private fields directly.
 */
package com.obnevio.album.ui

import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.android.permission.PermissionManager
import com.evernote.android.permission.Permission
import com.evernote.messages.PermissionExplanationActivity
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.util.ActionBarUtils
import com.evernote.util.ToastUtils
import com.obnevio.album.adapter.AlbumFileAdapter
import com.obnevio.album.bean.AlbumFile
import com.obnevio.album.bean.AlbumFolder
import com.obnevio.album.bean.PreviewFile
import com.obnevio.album.mvp.AlbumContract
import com.obnevio.album.mvp.AlbumPresenter
import com.obnevio.album.widget.divider.Api21ItemDivider
import com.obnevio.eldaren.R
import com.obnevio.eldaren.mine.activity.CropPhotoActivity
import com.evernote.util.CollectionUtils
import album.AlbumView
import logging.TaggedLogger
import selection.CheckResultCallback
import selection.OnItemCheckListener
import text2.AppUtils2

open class AlbumActivity : EvernoteFragmentActivity(), AlbumView {
    companion object {
        init {
            // The logger returned by forClass is not stored; this runs once, when the companion
            // object is first loaded.
            TaggedLogger.forClass(AlbumActivity::class.java)
        }

        /**
         * Matched in onActivityResult; onOptionsItemSelected starts the crop screen with the
         * literal 2, which equals this value.
         */
        private const val REQUEST_CODE_CROP_IMAGE = 2
        private const val REQUEST_CODE_PREVIEW = 100
        /**
         * Used when the launching intent carries no EXTRA_MAX_COUNT.
         */
        private const val MAX_COUNT_DEFAULT = 9

        /** Opens the folder picker, unless the only folder has no files. */
        @JvmStatic
        fun showFolderDialog(activity: AlbumActivity) {
            // The picker is skipped only when there is exactly one folder and its file list is
            // empty. For example, one empty folder opens nothing, two folders open the dialog, and
            // zero folders also open it.
            if (activity.folders.size != 1 || !CollectionUtils.isCollectionEmpty(activity.folders[0].getFiles())) {
                // The dialog is built once and reused, so it keeps the folders list reference it
                // got on first use.
                if (activity.folderDialog == null) {
                    activity.folderDialog = AlbumFolderDialog(activity, activity.folders, AlbumActivityItemListener(activity))
                }
                // Avoids calling show on a dialog that is already visible when the button is
                // tapped again.
                if (!activity.folderDialog!!.isShowing) {
                    activity.folderDialog!!.show()
                }
            }
        }

        @JvmStatic
        fun refreshCounts(activity: AlbumActivity) {
            // Both labels read the size of checkedFiles, so call this after every change to that
            // list.
            activity.updateToolbarSubtitle()
            activity.updatePreviewButtonText()
        }

        /** Opens the preview with the current folder's files, or with the checked files only. */
        @JvmStatic
        fun openPreview(activity: AlbumActivity, fromFolder: Boolean, position: Int) {
            val previewFile = PreviewFile()
            val files = ArrayList<AlbumFile>()
            // With fromFolder true the preview pages through the whole current folder; otherwise
            // it pages only through the checked files. The preview button uses false only when
            // that list is non-empty.
            if (fromFolder) {
                if (activity.folders.size > 0) {
                    files.addAll(activity.folders[activity.currentFolderIndex].getFiles())
                }
            } else {
                files.addAll(activity.checkedFiles!!)
            }
            previewFile.setAllFiles(files)
            // The checked list goes with the full list so the preview can show marks; the edited
            // list comes back in the REQUEST_CODE_PREVIEW branch of onActivityResult.
            previewFile.setCheckedFiles(activity.checkedFiles)
            previewFile.setPosition(position)
            previewFile.setMaxCount(activity.maxCount)
            val intent = Intent(activity, PreviewActivity::class.java)
            intent.putExtra("EXTRA_PREVIEW_IMAGES", previewFile)
            activity.startActivityForResult(intent, REQUEST_CODE_PREVIEW)
        }

        @JvmStatic
        fun selectFolder(activity: AlbumActivity, folderIndex: Int) {
            // The index is stored even when there are no folders yet; openPreview later uses it to
            // pick the folder.
            activity.currentFolderIndex = folderIndex
            if (activity.folders.size != 0) {
                val folder = activity.folders[folderIndex]
                activity.folderButton.text = folder.getName()
                val adapter = activity.fileAdapter
                if (adapter != null) {
                    // Swaps the grid contents to the chosen folder and jumps back to the top, so
                    // no scroll offset is kept from the previous folder.
                    adapter.setData(folder.getFiles())
                    activity.fileAdapter!!.notifyDataSetChanged()
                    activity.recyclerView.scrollToPosition(0)
                }
            }
        }
    }

    private lateinit var recyclerView: RecyclerView
    private lateinit var folderButton: TextView
    private lateinit var previewButton: TextView

    /**
     * Created in initView. It stays null until then, which is why later callers check it.
     */
    @JvmField protected var fileAdapter: AlbumFileAdapter? = null
    private var folders: MutableList<AlbumFolder> = mutableListOf()
    private lateinit var gridLayoutManager: GridLayoutManager
    private var folderDialog: AlbumFolderDialog? = null
    /**
     * Index into folders of the folder shown in the grid; it starts at 0, matching the first
     * folder that onAlbumDataLoaded shows.
     */
    private var currentFolderIndex = 0
    /**
     * Column count shared by the grid layout manager and the adapter.
     */
    private var spanCount = 3
    private var maxCount = MAX_COUNT_DEFAULT
    /**
     * Chooses the presenter's mode in onCreate: 0 when true, 2 otherwise.
     */
    private var chooseImageOnly = false
    private var needCrop = false
    /**
     * Stays null until the first data load or the first check; most readers treat null as zero
     * items.
     */
    private var checkedFiles: ArrayList<AlbumFile>? = null
    private var presenter: AlbumContract.Presenter? = null

    override fun isPinLockable(): Boolean {
        return true
    }

    protected open fun initView() {
        recyclerView = findViewById(R.id.album_recycler_view)
        folderButton = findViewById(R.id.album_footer_btn_switch)
        previewButton = findViewById(R.id.album_footer_btn_preview)
        findViewById<LinearLayout>(R.id.album_loading_layout)
        gridLayoutManager = GridLayoutManager(this, spanCount)
        fileAdapter = AlbumFileAdapter(this, spanCount)
        recyclerView.setLayoutManager(gridLayoutManager)
        // Horizontal spacing is 0, while the 4 dp vertical value is passed for both of the last
        // two divider arguments.
        var itemHSpacing = 0
        val itemVSpacing = resources.getDimensionPixelSize(R.dimen.album_4_dp)
        recyclerView.addItemDecoration(Api21ItemDivider(itemHSpacing, itemVSpacing, itemVSpacing))
        recyclerView.adapter = fileAdapter
        // At this point checkedFiles is still null, so the button shows a count of 0.
        updatePreviewButtonText()
        folderButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                showFolderDialog(this@AlbumActivity)
            }
        })
        fileAdapter?.setOnItemCheckListener(object : OnItemCheckListener {
            // Toggles one file. The callback tells the adapter whether the toggle was accepted, so
            // it can redraw the item or leave it as it was.
            override fun onItemCheck(file: AlbumFile?, callback: CheckResultCallback) {
                if (file == null) {
                    return
                }
                // Unchecking removes the file from the list by equality and clears its flag. The
                // list is touched only when it is non-empty.
                if (file.isChecked()) {
                    val files = checkedFiles
                    if (files != null && files.size > 0) {
                        checkedFiles!!.remove(file)
                    }
                    file.setChecked(false)
                } else {
                    val files = checkedFiles
                    // The limit is checked before adding. With maxCount 9 and 9 files already
                    // checked, the tenth is rejected with a toast, the callback gets false, and
                    // the counts are not refreshed.
                    if (files != null && files.size >= maxCount) {
                        callback.onResult(false)
                        ToastUtils.showText(getString(R.string.album_toast_over_max, Integer.valueOf(maxCount)), 1)
                        return
                    }
                    // Creates the list on the first check if the data load has not already set
                    // one.
                    if (checkedFiles == null) {
                        checkedFiles = ArrayList()
                    }
                    file.setChecked(true)
                    checkedFiles!!.add(file)
                }
                // The counts are refreshed before the adapter is told the toggle succeeded.
                refreshCounts(this@AlbumActivity)
                callback.onResult(true)
            }
        })
        previewButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val files = checkedFiles
                // Tapping preview with nothing checked does nothing.
                if (files != null && files.size > 0) {
                    openPreview(this@AlbumActivity, false, 0)
                }
            }
        })
    }

    private fun updatePreviewButtonText() {
        val textView = this.previewButton
        // Formats the checked count into the button label, using 0 when the list is null.
        val string = getString(R.string.album_btn_right_choose_x, Integer.valueOf(if (checkedFiles != null) checkedFiles!!.size else 0))
        textView.text = string
    }

    private fun updateToolbarSubtitle() {
        // Shows the checked count against maxCount. mToolbar comes from the base class, so this
        // works only after initToolbar has assigned it.
        mToolbar.subtitle = getString(R.string.album_toolbar_sub_title, Integer.valueOf(if (checkedFiles != null) checkedFiles!!.size else 0), Integer.valueOf(maxCount))
    }

    override fun initToolbar() {
        // Must run before updateToolbarSubtitle, which reads mToolbar.
        mToolbar = findViewById(R.id.album_toolbar)
        setSupportActionBar(mToolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        mToolbar.setNavigationOnClickListener { finish() }
        updateToolbarSubtitle()
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView((R.layout.album_activity))
        ActionBarUtils.applyWindowColors(this, resources.getColor((R.color.eldaren_album_title)))
        // The extras are read before initToolbar because the subtitle built there shows maxCount.
        val intent = intent
        if (intent != null) {
            intent.getBooleanExtra("EXTRA_FROM_OCR", false)
            this.chooseImageOnly = intent.getBooleanExtra("EXTRA_CHOOSE_IMG_ONLY", false)
            this.maxCount = intent.getIntExtra("EXTRA_MAX_COUNT", MAX_COUNT_DEFAULT)
            this.needCrop = intent.getBooleanExtra("EXTRA_NEED_CROP", false)
        }
        initToolbar()
        initView()
        // Starts with a fresh, empty folder list; onAlbumDataLoaded appends to it.
        folders = ArrayList()
        presenter = AlbumPresenter(this, this, if(chooseImageOnly) 0 else 2)
        // With permission already granted, loading starts at once with checkedFiles still null;
        // otherwise the outcome arrives in onRequestPermissionsResult.
        if (PermissionManager.getInstance().hasPermission(Permission.STORAGE)) {
            presenter?.handleSelectedFiles(checkedFiles)
        } else {
            PermissionManager.getInstance().requestPermission(Permission.STORAGE, this)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.album_menu_album, menu)
        return true
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        // Only the finish item is handled here; every other item goes to the base class.
        if (menuItem.itemId != R.id.album_menu_finish) {
            return super.onOptionsItemSelected(menuItem)
        }
        if (checkedFiles != null && checkedFiles!!.size > 0) {
            // The checked count can pass maxCount after a preview returns a larger list, so it is
            // checked again before finishing.
            if (checkedFiles!!.size > maxCount) {
                ToastUtils.showText(getString(R.string.album_toast_over_max, Integer.valueOf(maxCount)), 1)
            } else if (needCrop) {
                val uri = checkedFiles!![0].getUri()
                val intent = Intent(this, CropPhotoActivity::class.java)
                intent.putExtra("image_uri", uri)
                startActivityForResult(intent, 2)
            } else {
                val bundle = Intent()
                bundle.putParcelableArrayListExtra("EXTRA_CHECKED_IMAGES", checkedFiles)
                // -1 is Activity.RESULT_OK; the caller reads the list under EXTRA_CHECKED_IMAGES.
                setResult(-1, bundle)
                finish()
            }
        } else {
            ToastUtils.showLong((R.string.ocr_toast_please_select_one_item))
        }
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching stops the presenter from calling back into this finished activity.
        if (presenter != null) {
            presenter!!.detach()
            presenter = null
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val requestPermissionsResultInternal = PermissionManager.getInstance().getResult(Permission.STORAGE, permissions, grantResults)
        // The branch uses the name of the permission result. EXPLAIN and DENIED open an
        // explanation screen whose result comes back under request code 8290.
        val intent: Intent? = when (requestPermissionsResultInternal.name) {
            "GRANTED" -> {
                presenter?.handleSelectedFiles(checkedFiles)
                null
            }
            "EXPLAIN" -> PermissionExplanationActivity.createIntent(this, PermissionExplanationActivity.ExplanationType.STORAGE_REQUIRED)
            "DENIED" -> PermissionExplanationActivity.createIntent(this, PermissionExplanationActivity.ExplanationType.STORAGE_REQUIRED_DENIED)
            else -> null
        }
        if (intent != null) {
            startActivityForResult(intent, 8290)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Only RESULT_OK results are handled; cancelled screens leave the state unchanged.
        if (resultCode != -1) {
            return
        }
        when (requestCode) {
            8290 -> {
                // Loading is retried when the explanation screen returns either storage
                // explanation type. The returned intent is read without a null check.
                if (PermissionExplanationActivity.ExplanationType.STORAGE_REQUIRED === intent!!.getSerializableExtra(
                        "EXTRA_EXPLANATION"
                    ) || PermissionExplanationActivity.ExplanationType.STORAGE_REQUIRED_DENIED === intent.getSerializableExtra(
                        "EXTRA_EXPLANATION"
                    )
                ) {
                    presenter?.handleSelectedFiles(checkedFiles)
                }
            }
            REQUEST_CODE_CROP_IMAGE -> {
                val cameraPhotoUri = intent!!.getParcelableExtra<Parcelable>("crop_image_uri")
                // A result that is not a Uri is ignored, and the screen stays open.
                if (cameraPhotoUri is Uri) {
                    // The cropped URI is applied to the first checked file, the one that was
                    // cropped. It overwrites that file's URI before the list is returned.
                    if (this.checkedFiles!!.size >= 1) {
                        this.checkedFiles!![0].setUri(cameraPhotoUri.toString())
                        val data = Intent()
                        data.putParcelableArrayListExtra("EXTRA_CHECKED_IMAGES", this.checkedFiles)
                        setResult(-1, data)
                        finish()
                    }
                }
            }
            REQUEST_CODE_PREVIEW -> {
                // The preview sends back its own PreviewFile. Its checked list replaces the local
                // one, so checks made in the preview take effect here.
                val memFiles = intent!!.getParcelableExtra<PreviewFile>("EXTRA_PREVIEW_IMAGES")
                if (memFiles != null) {
                    checkedFiles = memFiles.getCheckedFiles()
                    // With no folders loaded there are no grid items to re-mark.
                    if (folders.size == 0) {
                        return
                    }
                    val folderFiles = folders[currentFolderIndex].getFiles()
                    if (folderFiles != null && folderFiles.size > 0) {
                        // Each file in the current folder is re-marked by whether the returned
                        // list contains it. An empty or null list clears every mark.
                        for (mediaFile in folderFiles) {
                            if (checkedFiles == null || checkedFiles!!.size == 0) {
                                mediaFile.setChecked(false)
                            } else {
                                mediaFile.setChecked(checkedFiles!!.contains(mediaFile))
                            }
                        }
                        // The counts are refreshed only when the current folder has files.
                        updateToolbarSubtitle()
                        updatePreviewButtonText()
                    }
                    if (fileAdapter != null) {
                        fileAdapter!!.setData(folderFiles)
                        fileAdapter!!.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    override fun onMultiWindowModeChanged(isInMultiWindowMode: Boolean, configuration: Configuration) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, configuration)
        // The new width is converted from dp to pixels so the adapter can size its cells for the
        // split-screen width.
        fileAdapter!!.setScreenWidth(AppUtils2.dpToPx(this, configuration.screenWidthDp.toFloat()))
        fileAdapter!!.notifyDataSetChanged()
    }

    override fun onConfigurationChanged(configuration: Configuration) {
        super.onConfigurationChanged(configuration)
        // The first visible item is read before the orientation changes, so the same item can be
        // scrolled back into view.
        val findFirstVisibleItemPosition = gridLayoutManager.findFirstVisibleItemPosition()
        val layoutManager = gridLayoutManager
        val orientation = configuration.orientation
        val layoutOrientation = when (orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                androidx.recyclerview.widget.RecyclerView.VERTICAL
            }
            Configuration.ORIENTATION_LANDSCAPE -> {
                LinearLayoutManager.HORIZONTAL
            }
            else -> {
                // Any orientation other than portrait or landscape, such as undefined, throws
                // here.
                throw AssertionError("This should not be the case.")
            }
        }
        layoutManager.orientation = layoutOrientation
        // Setting the adapter again makes the grid rebuild its views under the new orientation
        // before the scroll is restored.
        recyclerView.adapter = fileAdapter
        gridLayoutManager.scrollToPosition(findFirstVisibleItemPosition)
    }

    /**
     * This is the presenter's callback with the loaded folders and any files already checked.
     */
    override fun onAlbumDataLoaded(folderList: ArrayList<AlbumFolder>?, checkedList: ArrayList<AlbumFile>?) {
        if (folderList != null) {
            // Folders are appended to the existing list, not replaced.
            folders.addAll(folderList)
        }
        checkedFiles = checkedList
        // A null checked list becomes an empty one, so later count and add calls have a list to
        // work on.
        if (checkedList == null) {
            checkedFiles = ArrayList()
        }
        if (fileAdapter != null) {
            // Shows the first folder, matching the default currentFolderIndex of 0.
            fileAdapter!!.setData(folderList!![0].getFiles())
            fileAdapter!!.notifyDataSetChanged()
        }
    }
}
