/*
 * Lets the user pick images from media folders, take new photos with the camera, preview and crop
 * a choice, and hand the checked list back to the caller. onCreate reads the intent extras, builds
 * the grid and adapter, wires the click listeners, and then either asks for storage permission or
 * calls the presenter's handleSelectedFiles. The AlbumView callback onAlbumDataLoaded then fills
 * folders and checkedFiles. onActivityResult branches on request codes 1 (camera), 100 (preview),
 * 2 (crop) and 8290 (permission explanation). checkedFiles is the selection shared by all these
 * paths, and it is returned under "EXTRA_CHECKED_IMAGES". The companion functions give the
 * listener classes a way to call the private methods.
 */
package com.obnevio.album.ui

import android.content.ContentValues
import android.content.Intent
import android.content.res.Configuration
import android.database.Cursor
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.os.Parcelable
import android.provider.MediaStore
import android.view.Menu
import android.view.MenuItem
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import album.AlbumView
import app.album.callback.MediaScanBroadcaster
import com.evernote.util.CollectionUtils
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionManager
import com.evernote.android.permission.PermissionManager.PermissionState
import com.evernote.messages.PermissionExplanationActivity
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.landing.ActivityClickListener
import com.evernote.util.ActionBarUtils
import com.evernote.util.ToastUtils
import com.obnevio.album.adapter.RedesignAlbumFileAdapter
import com.obnevio.album.bean.AlbumFile
import com.obnevio.album.bean.AlbumFolder
import com.obnevio.album.bean.PreviewFile
import com.obnevio.album.mvp.AlbumContract
import com.obnevio.album.mvp.AlbumPresenter
import com.obnevio.album.widget.divider.Api21ItemDivider
import com.obnevio.eldaren.R
import com.obnevio.eldaren.mine.activity.CropPhotoActivity
import logging.TaggedLogger
import text2.AppUtils2

class RedesignAlbumActivity : EvernoteFragmentActivity(), AlbumView {

    private lateinit var recyclerView: RecyclerView
    private lateinit var switchButton: TextView
    private lateinit var previewButton: TextView

    /**
     * Created in onCreate; the methods that read it with ?: return do nothing while it is null.
     */
    protected var fileAdapter: RedesignAlbumFileAdapter? = null
    /**
     * Assigned in onCreate before the presenter exists. Index FIRST_INDEX is the folder whose
     * files the adapter gets on load and the one new camera shots are put into.
     */
    private lateinit var folders: MutableList<com.obnevio.album.bean.AlbumFolder>
    /**
     * The running selection. It starts from the caller's "EXTRA_CHECKED_IMAGES", is replaced on
     * load and after preview, grows with camera shots, and is returned on finish. Many paths use
     * !! on it, so they assume onCreate has already set it.
     */
    @JvmField var checkedFiles: ArrayList<com.obnevio.album.bean.AlbumFile>? = null

    private var presenter: com.obnevio.album.mvp.AlbumContract.Presenter? = null
    private lateinit var layoutManager: GridLayoutManager
    /**
     * Used both as the GridLayoutManager column count and as an adapter argument, so the two
     * always agree.
     */
    private var spanCount = 3
    private var folderDialog: AlbumFolderDialog? = null

    /**
     * Index into folders, read by openPreview and by the preview result. It is never checked
     * against the size of folders.
     */
    private var currentFolderIndex = FIRST_INDEX
    /**
     * Overwritten by "EXTRA_MAX_COUNT". Checked when finishing (more than maxCount is refused) and
     * before the camera opens (maxCount already reached is refused).
     */
    @JvmField var maxCount = 9
    private var chooseImageOnly = false
    private var needCrop = false
    @JvmField var showCamera = false
    private var multiCamera = false
    /**
     * Holds the MediaStore row inserted just before capture. It is read back on request code 1 and
     * deleted if the shot is cancelled.
     */
    private var cameraUri: Uri? = null

    private fun showFolderDialog() {
        // With a single folder that has no files there is nothing to switch between, so no dialog
        // is shown.
        if (folders.size == 1 && CollectionUtils.isCollectionEmpty(folders[0].getAlbumFiles())) {
            return
        }
        // The dialog is built once and reused. It is given the same folders list object that
        // onAlbumDataLoaded appends to.
        if (folderDialog == null) {
            folderDialog = AlbumFolderDialog(this, folders, RedesignAlbumFolderListener(this))
        }
        if (!folderDialog!!.isShowing) {
            folderDialog!!.show()
        }
    }

    /**
     * Records the index before the empty check, so currentFolderIndex changes even when no folders
     * are loaded yet. After that it shows the folder name, passes the folder's files to the
     * adapter with a flag telling whether this is the first folder, and scrolls back to the top.
     * The index must be within folders.
     */
    fun selectFolder(index: Int) {
        currentFolderIndex = index
        if (folders.size == 0) {
            return
        }
        val onConfirm = folders[index]
        switchButton.setText(onConfirm.getName())
        val adapter = fileAdapter ?: return
        val isFirstFolder = index == FIRST_INDEX
        val list = onConfirm.getAlbumFiles()
        adapter.setFolderFiles(isFirstFolder, list)
        adapter.notifyDataSetChanged()
        recyclerView.scrollToPosition(0)
    }

    private fun updateTitles() {
        updateSubtitle()
        updateFooterCount()
    }

    private fun updateFooterCount() {
        // The count falls back to 0 while checkedFiles is still null.
        previewButton.text = getString(
            com.obnevio.eldaren.R.string.album_btn_right_choose_x, checkedFiles?.size ?: 0
        )
    }

    private fun updateSubtitle() {
        // Formats the checked count and maxCount, for example 2 and 9, into the subtitle string.
        mToolbar.subtitle = getString(
            com.obnevio.eldaren.R.string.album_toolbar_sub_title,
            checkedFiles?.size ?: 0,
            maxCount
        )
    }

    /**
     * Builds the list the preview pages through: either a copy of the current folder's files or a
     * copy of the selection. position indexes into that list, and the selection itself travels as
     * the checked list. The result comes back to onActivityResult under request code 100.
     */
    private fun openPreview(fromFolderFiles: Boolean, position: Int) {
        val previewFile = PreviewFile()
        val strings = ArrayList<AlbumFile>()
        if (fromFolderFiles) {
            if (folders.size > 0) {
                val onConfirm = folders[currentFolderIndex]
                strings.addAll(onConfirm.getAlbumFiles())
            }
        } else {
            strings.addAll(checkedFiles!!)
        }
        previewFile.setAllFiles(strings)
        previewFile.setCheckedFiles(checkedFiles)
        previewFile.setPosition(position)
        previewFile.setMaxCount(maxCount)

        val intent = Intent(this, PreviewActivity::class.java)
        intent.putExtra("EXTRA_PREVIEW_IMAGES", previewFile)
        startActivityForResult(intent, 100)
    }

    /**
     * Appends to folders without clearing it and replaces the selection with the loaded files, or
     * with an empty list. Only the first folder's files go to the adapter. If list is null or
     * empty, the adapter is left as it was.
     */
    override fun onAlbumDataLoaded(list: ArrayList<AlbumFolder>?, files: ArrayList<AlbumFile>?) {
        if (list != null) {
            folders.addAll(list)
        }
        checkedFiles = files ?: ArrayList()
        val adapter = fileAdapter ?: return
        val albumFiles = list?.firstOrNull()?.getAlbumFiles() ?: return
        adapter.setAlbumFiles(albumFiles)
        adapter.notifyDataSetChanged()
    }

    /**
     * Sets the inherited mToolbar and its navigation listener. The closing updateSubtitle reads
     * checkedFiles and maxCount, which is why onCreate reads the extras before calling this.
     */
    protected override fun initToolbar() {
        mToolbar = findViewById<Toolbar>(R.id.album_toolbar)
        setSupportActionBar(mToolbar)
        val supportActionBar = supportActionBar
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        mToolbar.setNavigationOnClickListener(
            ActivityClickListener(
                this,
                1
            )
        )

        updateSubtitle()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results of every request are ignored, so the current state is kept.
        // A camera row inserted for a shot that was not taken is removed.
        if (resultCode != RESULT_OK) {
            if (requestCode == 1 && cameraUri != null) {
                contentResolver.delete(cameraUri!!, null, null)
                cameraUri = null
            }
            return
        }

        // Builds a checked AlbumFile for the new shot and fills in its MIME type, size and path. A
        // failure while reading this metadata is only logged, and the file is still added.
        if (requestCode == 1) {
            if (cameraUri != null) {
                val file = AlbumFile()
                file.setChecked(true)
                file.setUri(cameraUri.toString())

                try {
                    val contentResolver = contentResolver
                    val type = contentResolver.getType(cameraUri!!)
                    file.setMimeType(type)

                    // The descriptor is used only for statSize, the byte size of the captured
                    // file.
                    val afd: ParcelFileDescriptor = contentResolver.openFileDescriptor(
                        cameraUri!!,
                        "r"
                    )!!
                    file.setSize(afd.statSize)

                    var filePath: String? = null
                    try {
                        // Looks up the DATA column to get a filesystem path. The path stays null
                        // when the cursor is empty or the query throws; the inner catch lets
                        // setFilePath and afd.close still run.
                        val c: Cursor? = contentResolver.query(
                            cameraUri!!, arrayOf(
                                MediaStore.Images.ImageColumns.DISPLAY_NAME,
                                MediaStore.Images.ImageColumns.DATA
                            ),
                            null, null, null
                        )
                        if (c != null) {
                            if (c.moveToFirst()) {
                                filePath =
                                    c.getString(c.getColumnIndex(MediaStore.Images.ImageColumns.DATA))
                            }
                            c.close()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    file.setFilePath(filePath)
                    afd.close()
                } catch (e: Exception) {
                    logger.errorWithThrowable("camera return error", e)
                }

                checkedFiles!!.add(file)
                // Asks the media scanner to index the new picture, with MediaScanBroadcaster as
                // the completion callback.
                MediaScannerConnection.scanFile(
                    this, arrayOf(cameraUri!!.path), null,
                    MediaScanBroadcaster(this)
                )
                // In multi-shot mode the photo is put at the front of the first folder and that
                // folder is shown again, so the user keeps choosing. Otherwise the activity
                // returns at once with the selection, including the new shot.
                if (multiCamera) {
                    if (folders.size == 0) {
                        return
                    }
                    folders[FIRST_INDEX].addAlbumFile(FIRST_INDEX, file)
                    selectFolder(FIRST_INDEX)
                    updateTitles()
                } else {
                    val intent = Intent()
                    intent.putParcelableArrayListExtra("EXTRA_CHECKED_IMAGES", checkedFiles)
                    setResult(RESULT_OK, intent)
                    finish()
                }
            }
        } else if (requestCode == 100) {
            // The preview's checked list replaces the selection. Then every file in the current
            // folder gets its checked flag from contains, which relies on AlbumFile equality.
            // Example: the preview returns [A] and the folder holds A, B and C, so A becomes
            // checked and B and C unchecked.
            val files: PreviewFile? = data!!.getParcelableExtra("EXTRA_PREVIEW_IMAGES")
            if (files != null) {
                checkedFiles = files.getCheckedFiles()
                if (folders.size == 0) {
                    return
                }
                val albumFiles = folders[currentFolderIndex].getAlbumFiles()
                if (albumFiles != null && albumFiles.size > 0) {
                    for (albumFile in albumFiles) {
                        if (checkedFiles.isNullOrEmpty()) {
                            albumFile.setChecked(false)
                        } else {
                            val contained = checkedFiles!!.contains(albumFile)
                            albumFile.setChecked(contained)
                        }
                    }
                    updateTitles()
                }
                // The current folder's files are set on the adapter even when that folder is
                // empty, in which case updateTitles is skipped.
                val adapter = fileAdapter ?: return
                adapter.setAlbumFiles(albumFiles)
                adapter.notifyDataSetChanged()
            }

        } else if (requestCode == 2) {
            // The cropped Uri is used only when exactly one file is checked. It replaces that
            // file's Uri and the activity returns. In any other case the activity stays open.
            val cropUri = data!!.getParcelableExtra<Parcelable>("crop_image_uri")
            if (cropUri is Uri) {
                if (checkedFiles!!.size == 1) {
                    checkedFiles!![FIRST_INDEX].setUri(cropUri.toString())
                    val intent = Intent()
                    intent.putParcelableArrayListExtra("EXTRA_CHECKED_IMAGES", checkedFiles)
                    setResult(RESULT_OK, intent)
                    finish()
                }
            }
        } else if (requestCode == 8290) {
            // Coming back OK from a storage explanation screen runs the load again. The presenter
            // can then check permission anew.
            val explanationType = data!!.getSerializableExtra("EXTRA_EXPLANATION")
                    as PermissionExplanationActivity.ExplanationType?
            if (explanationType === PermissionExplanationActivity.ExplanationType.STORAGE_REQUIRED
                || explanationType === PermissionExplanationActivity.ExplanationType.STORAGE_REQUIRED_DENIED
            ) {
                presenter?.handleSelectedFiles(checkedFiles)
            }
        }
    }

    /**
     * Keeps the first visible item across rotation. Portrait uses a vertical grid and landscape a
     * horizontal one; any other orientation value throws.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
        layoutManager.orientation = when (newConfig.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> LinearLayoutManager.VERTICAL
            Configuration.ORIENTATION_LANDSCAPE -> LinearLayoutManager.HORIZONTAL
            else -> throw AssertionError("This should not be the case.")
        }
        // Setting the adapter again makes the RecyclerView drop and rebind its rows for the new
        // orientation before the saved position is restored.
        recyclerView.setAdapter(fileAdapter)
        layoutManager.scrollToPosition(firstVisibleItemPosition)
    }

    /**
     * Order matters here: extras, then toolbar, then views and adapter, then the listeners, then
     * folders and the presenter, and last the permission check that starts loading.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.obnevio.eldaren.R.layout.album_activity)
        ActionBarUtils.applyWindowColors(
            this, resources.getColor(
                com.obnevio.eldaren.R.color.eldaren_album_title
            )
        )
        val intent = intent
        if (intent != null) {
            checkedFiles =
                intent.getParcelableArrayListExtra<AlbumFile>("EXTRA_CHECKED_IMAGES") ?: ArrayList<AlbumFile>()
            intent.getBooleanExtra("EXTRA_FROM_OCR", false)
            chooseImageOnly = intent.getBooleanExtra("EXTRA_CHOOSE_IMG_ONLY", false)
            maxCount = intent.getIntExtra("EXTRA_MAX_COUNT", 9)
            needCrop = intent.getBooleanExtra("EXTRA_NEED_CROP", false)
            showCamera = intent.getBooleanExtra("EXTRA_SHOW_CAMERA", false)
            multiCamera = intent.getBooleanExtra("EXTRA_MULTI_CAMERA", false)
        }
        initToolbar()

        recyclerView = findViewById(R.id.album_recycler_view)
        switchButton = findViewById(R.id.album_footer_btn_switch)
        previewButton = findViewById(R.id.album_footer_btn_preview)
        val layout = findViewById<LinearLayout>(R.id.album_loading_layout)
        layoutManager = GridLayoutManager(this, spanCount)
        // The adapter gets the same spanCount as the layout manager, plus the showCamera flag from
        // the intent.
        val adapter = RedesignAlbumFileAdapter(this, spanCount, showCamera)
        fileAdapter = adapter
        recyclerView.setLayoutManager(layoutManager)
        val dp4 = resources.getDimensionPixelSize(com.obnevio.eldaren.R.dimen.album_4_dp)
        // Spacing between grid cells is 4dp, converted to pixels from the dimension resource.
        recyclerView.addItemDecoration(Api21ItemDivider(0, dp4, dp4))
        recyclerView.setAdapter(adapter)

        updateFooterCount()
        switchButton.setOnClickListener(RedesignAlbumDoneListener(this))
        adapter.setItemListener(RedesignAlbumItemListener(this))
        adapter.setSelectListener(RedesignAlbumSelectListener(this))
        previewButton.setOnClickListener(RedesignAlbumConfirmListener(this))
        // folders must exist before the presenter loads, because onAlbumDataLoaded appends to it.
        folders = ArrayList()
        // The last argument is 0 when chooseImageOnly is set and 2 otherwise.
        presenter = AlbumPresenter(this, this, if (!chooseImageOnly) 2 else 0)

        // Without storage permission, loading waits for onRequestPermissionsResult, which calls
        // handleSelectedFiles on GRANTED.
        if (!PermissionManager.getInstance().hasPermission(Permission.STORAGE)) {
            PermissionManager.getInstance().requestPermission(Permission.STORAGE, this)
        } else {
            presenter?.handleSelectedFiles(checkedFiles)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(com.obnevio.eldaren.R.menu.album_menu_album, menu)
        return true
    }

    /**
     * Detaching and nulling the presenter turns the later presenter?. calls into no-ops.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter?.detach()
        presenter = null
    }

    /**
     * The adapter receives the new window width, converted from dp to pixels, and rebinds every
     * cell so the cell sizes follow the resized window.
     */
    override fun onMultiWindowModeChanged(isInMultiWindowMode: Boolean, newConfig: Configuration) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig)
        fileAdapter!!.let {
            it.setScreenWidth(AppUtils2.dpToPx(this, newConfig.screenWidthDp.toFloat()))
            it.notifyDataSetChanged()
        }
    }

    /**
     * Finishing needs at least one checked file and no more than maxCount, so with maxCount 9, ten
     * checked files show a toast and the activity stays open. With needCrop the first checked file
     * goes to the crop screen (code 2); otherwise the selection is returned at once.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item!!.itemId != R.id.album_menu_finish) {
            return super.onOptionsItemSelected(item)
        }
        if (!checkedFiles.isNullOrEmpty()) {
            if (checkedFiles!!.size > maxCount) {
                ToastUtils.showText(getString(com.obnevio.eldaren.R.string.album_toast_over_max, maxCount), Toast.LENGTH_LONG)
                return true
            }

            if (needCrop) {
                // Only the first checked file is sent to crop. The crop result is applied only if
                // the selection then holds exactly one file.
                val cropImagePath = checkedFiles!![FIRST_INDEX].getUri()
                val intent = Intent(this, CropPhotoActivity::class.java)
                intent.putExtra("image_uri", cropImagePath)
                startActivityForResult(intent, 2)
            } else {
                val intent = Intent()
                intent.putParcelableArrayListExtra("EXTRA_CHECKED_IMAGES", checkedFiles)
                setResult(RESULT_OK, intent)
                finish()
            }
        } else {
            ToastUtils.showLong(com.obnevio.eldaren.R.string.ocr_toast_please_select_one_item)
        }
        return true
    }

    /**
     * Storage and camera results are both read from the same arrays, because the request may have
     * been for either one. A storage explanation takes precedence, and the camera result is
     * skipped when one is shown.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        var startIntent: Intent? = null
        // The same code is checked in onActivityResult, which reloads after a storage explanation.
        val requestCodePermission = 8290
        val state = PermissionManager.getInstance().getResult(Permission.STORAGE, permissions, grantResults)
        if (state == PermissionState.GRANTED) {
            presenter?.handleSelectedFiles(checkedFiles)
        } else {
            if (state == PermissionState.EXPLAIN) {
                startIntent = PermissionExplanationActivity.createIntent(
                    this,
                    PermissionExplanationActivity.ExplanationType.STORAGE_REQUIRED
                )
            } else if (state == PermissionState.DENIED) {
                startIntent = PermissionExplanationActivity.createIntent(
                    this,
                    PermissionExplanationActivity.ExplanationType.STORAGE_REQUIRED_DENIED
                )
            }
        }
        // The camera permission is only looked at when no storage explanation has to be shown
        if (startIntent != null) {
            startActivityForResult(startIntent, requestCodePermission)
            return
        }

        // GRANTED calls openCamera again, which repeats the maxCount check before capture.
        when (PermissionManager.getInstance().getResult(Permission.CAMERA, permissions, grantResults)) {
            PermissionState.GRANTED -> openCamera()
            PermissionState.EXPLAIN -> startIntent =
                PermissionExplanationActivity.createIntent(
                    this,
                    PermissionExplanationActivity.ExplanationType.CAMERA
                )
            PermissionState.DENIED -> startIntent =
                PermissionExplanationActivity.createIntent(
                    this,
                    PermissionExplanationActivity.ExplanationType.CAMERA_DENIED
                )
            else -> {}
        }
        if (startIntent != null) {
            startActivityForResult(startIntent, requestCodePermission)
        }
    }

    /**
     * Refuses once the selection has reached maxCount, for example 9 of 9. Without camera
     * permission it requests it and returns; a grant comes back through
     * onRequestPermissionsResult. Otherwise it inserts an empty MediaStore image row so the camera
     * app writes to that Uri, and starts capture with request code 1.
     */
    protected fun openCamera() {
        if (checkedFiles!!.size >= maxCount) {
            ToastUtils.showText(getString(com.obnevio.eldaren.R.string.album_toast_over_max, maxCount), Toast.LENGTH_LONG)
            return
        }
        if (!PermissionManager.getInstance().hasPermission(Permission.CAMERA)) {
            PermissionManager.getInstance().requestPermission(Permission.CAMERA, this)
            return
        }
        try {
            val captureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            if (captureIntent.resolveActivity(packageManager) != null) {
                val values = ContentValues()
                cameraUri = contentResolver.insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values
                )
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri)
                startActivityForResult(captureIntent, 1)
            } else {
                ToastUtils.showWithGravity(com.obnevio.eldaren.R.string.no_activity_found, 0, 0)
            }
        } catch (fex: Exception) {
            logger.errorWithThrowable("could not create file for picture", fex)
            ToastUtils.showWithGravity(com.obnevio.eldaren.R.string.pic_upload_error, 0, 0)
        }
    }

    override fun isPinLockable(): Boolean {
        return true
    }


    /**
     * The static wrappers let listener objects that hold the activity call its private methods.
     * The logger is shared by every instance.
     */
    companion object {

        protected val logger: TaggedLogger = TaggedLogger.forClass(
            RedesignAlbumActivity::class.java
        )

        /**
         * Index of the first folder, and also the position where new camera shots are inserted and
         * the single cropped file is read.
         */
        const val FIRST_INDEX = 0

        fun showFolderDialog(activity: RedesignAlbumActivity) {
            activity.showFolderDialog()
        }

        fun updateTitles(activity: RedesignAlbumActivity) {
            activity.updateTitles()
        }

        fun openPreview(activity: RedesignAlbumActivity, fromFolderFiles: Boolean, position: Int) {
            activity.openPreview(fromFolderFiles, position)
        }
    }
}
