/*
 * Detects screenshots by reading the newest image row from the internal MediaStore and then the
 * external one, and passing each row through age, size and path-keyword checks. An image whose
 * capture time falls inside a closed, recorded app run is skipped, and a path already reported is
 * not reported again. The run intervals and the reported paths are loaded lazily from a
 * preferences file and written back by saveState. recordRunStart and recordRunEnd must run on the
 * main thread and bracket each run. acquireScreenShot triggers detection and notifies the listener
 * set through setListener.
 */
package com.obnevio.eldaren.util.screenshot

import app.util.AppUtils
import android.annotation.SuppressLint
import android.app.Application
import android.content.ContentResolver
import android.content.Context
import android.database.Cursor
import android.graphics.BitmapFactory
import android.graphics.Point
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.provider.MediaStore
import android.text.TextUtils
import android.view.WindowManager
import androidx.annotation.Keep
import com.evernote.Evernote
import com.evernote.PreferenceHelper
import com.obnevio.eldaren.util.GsonUtils

class ScreenShotManager(
        private val application: Application
) {

    /**
     * One app run, in epoch milliseconds; an endTime of -1 marks a run that is still open.
     */
    @Keep data class APPRunTime(var startTime: Long, var endTime: Long = -1)
    private val prefsName = "Screen_shot_data"

    companion object {
        /**
         * Holds one shared instance; later getOrCreate calls ignore their argument and return the
         * first instance.
         */
        private var instance: ScreenShotManager? = null

        fun getOrCreate(context: Application): ScreenShotManager {
            checkMainThread()
            if (instance == null) {
                instance = ScreenShotManager(context)
            }
            return instance!!
        }

        /**
         * DATA gives the file path, and DATE_TAKEN gives the capture time in milliseconds, which
         * is compared against System.currentTimeMillis.
         */
        private val projection = arrayOf(
                MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns.DATE_TAKEN,
                MediaStore.Images.ImageColumns.WIDTH,
                MediaStore.Images.ImageColumns.HEIGHT)

        /**
         * Each keyword is matched as a substring of the lowercased image path.
         */
        private val screenShotKeywords = arrayOf("screenshot", "screen_shot", "screen-shot", "screen shot", "screencapture", "screen_capture", "screen-capture", "screen capture", "screencap", "screen_cap", "screen-cap", "screen cap")
        private fun checkMainThread() {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                return
            }
            // When the check fails, the exception message names stack frame 3, a frame near the
            // offending caller; if the trace has fewer than four frames, the message ends in null.
            var stackTraceElement: StackTraceElement? = null
            val stackTrace = Thread.currentThread().stackTrace
            if (stackTrace.size >= 4) {
                stackTraceElement = stackTrace[3]
            }
            throw IllegalStateException("Call the method must be in main thread: " + stackTraceElement?.toString())
        }
    }

    /**
     * Entries with a -1 start or end are dropped on load, so a run left open when the process
     * ended is forgotten. NONE mode takes no lock on first access.
     */
    private val appRunTimes by lazy(LazyThreadSafetyMode.NONE) {
        GsonUtils.parseList(
                prefs.getString(
                        "last_run_time",
                        "[]"
                ), APPRunTime::class.java
        ).filter { it.startTime != -1L && it.endTime != -1L }
                .toMutableList()
    }

    /**
     * These are recently reported paths, kept so that the same file does not trigger the listener
     * twice.
     */
    private val screenShotPaths by lazy(LazyThreadSafetyMode.NONE) {
        GsonUtils.parseList(
                prefs.getString(
                        "last_screen_shot_path",
                        "[]"
                ), String::class.java
        ).toMutableList()
    }

    /**
     * The interval is read once on first use, so later config changes do not reach this instance.
     */
    private val screenShotTimeInterval by lazy(ScreenShotIntervalProvider)

    private val prefs by lazy {
        PreferenceHelper.getPreferencesFile(Evernote.getAppContext(), prefsName)
    }

    /**
     * The point is filled at construction with the real display size. If that throws, it stays at
     * (0,0), and every image with positive dimensions then fails the size check.
     */
    private val screenSize = Point().apply {
        // 获取屏幕的宽和高
        try {
            val windowManager = application.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val defaultDisplay = windowManager.defaultDisplay
            defaultDisplay.getRealSize(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Decodes only the header, so no pixels are allocated and only outWidth and outHeight are
     * read.
     */
    private fun readImageSize(filePath: String) = BitmapFactory.Options().apply {
        inJustDecodeBounds = true
        BitmapFactory.decodeFile(filePath, this)
    }.let { options ->
        // 取高宽大小
        Point(options.outWidth, options.outHeight)
    }

    // ---------------------------------------------------------------------------------------

    /**
     * 获取一个最新的已经保存至 MediaStore 的屏幕截图
     */
    @SuppressLint("ObsoleteSdkInt")
    private fun queryLatestScreenShot(filterUri: Uri) {
        var cursor: Cursor? = null
        try {
            // From Q on, the query sorts by _ID through a Bundle, and the limit is added only on R
            // and later. Older versions put "limit 1" inside the sort string and sort by
            // DATE_ADDED. Either way, moveToFirst takes the newest row.
            cursor = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // 适配 API 29 查询参数
                val queryArgs = this.createQueryBundle(
                        selection = null,
                        selectionArgs = null,
                        sortOrder = MediaStore.Images.ImageColumns._ID + " DESC",
                        limit = 1,
                        offset = 0
                )
                application.contentResolver.query(filterUri, projection, queryArgs, null)
            } else {
                application.contentResolver.query(filterUri, projection, null, null,
                        MediaStore.Images.ImageColumns.DATE_ADDED + " desc limit 1")
            }
            if (cursor == null) {
                AppUtils.logDebug("ScreenShotListenManager, Deviant logic.")
                return
            }
            if (!cursor.moveToFirst()) {
                AppUtils.logDebug("ScreenShotListenManager, Cursor no data.")
                return
            }
            val dataIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)
            val dateTakenColumnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN)
            val widthIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.WIDTH)
            val heightIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.HEIGHT)

            val data = cursor.getString(dataIndex)
            val dataTaken = cursor.getLong(dateTakenColumnIndex)
            val width: Int
            val height: Int
            // getColumnIndex returns -1 for an absent column, and in that case the size is read
            // from the file itself.
            if (widthIndex >= 0 && heightIndex >= 0) {
                width = cursor.getInt(widthIndex)
                height = cursor.getInt(heightIndex)
            } else {
                val readImageSize = readImageSize(data)
                width = readImageSize.x
                height = readImageSize.y
            }
            handleNewImage(filterUri, data, dataTaken, width, height)
        } catch (e: Exception) {
            AppUtils.logError("ScreenShotListenManager, Deviant logic.", e)
        } finally {
            // The finally block closes the cursor on every path, including the early returns
            // above.
            if (cursor != null && !cursor.isClosed) {
                cursor.close()
            }
        }
    }

    /**
     * 判断截屏时间是否符合
     */
    private fun isScreenShot(imagePath: String, dateTaken: Long, width: Int, height: Int): Boolean {
        /**
         * 判断图片时间
         */
        if (System.currentTimeMillis() - dateTaken > screenShotTimeInterval) {
            AppUtils.logDebug("shot pic timeout!")
            return false
        }
        /**
         * 判断图片大小
         */
        if (!(width <= screenSize.x && height <= screenSize.y || height <= screenSize.x && width <= screenSize.y)) {
            AppUtils.logDebug("ScreenShotListenManager, pic size invalid")
            return false
        }
        if (TextUtils.isEmpty(imagePath)) {
            return false
        }
        /**
         * 判断图片路径
         */
        val lowerPath = imagePath.lowercase()
        for (item in screenShotKeywords) {
            if (lowerPath.contains(item)) return true
        }
        AppUtils.logDebug("ScreenShotListenManager, pic path invalid")
        return false
    }

    /**
     * 处理获取到的第一行数据
     */
    private fun handleNewImage(uri: Uri, imagePath: String, dateTaken: Long, width: Int, height: Int) {
        /**
         * 判断图片是不是截图，并且不是重复走一次逻辑
         */
        val hasInApp = if (appRunTimes.isNotEmpty()) {
            AppUtils.logDebug("app runtimes = ${GsonUtils.toJson(appRunTimes)}")
            // Only closed runs can match: an open entry has endTime -1, so endTime >= dateTaken is
            // false for it.
            appRunTimes.any {
                val startTime = it.startTime
                val endTime = it.endTime
                if (startTime <= dateTaken && endTime >= dateTaken) {
                    AppUtils.logDebug("in app startTime = ${it.startTime} ; endTime = ${it.endTime} ; dataTaken = $dateTaken")
                    true
                } else {
                    false
                }
            }
        } else false

        // The age and path checks run only when the image was not taken during a recorded run.
        if (!hasInApp && isScreenShot(imagePath, dateTaken, width, height)) {
            AppUtils.logDebug("ScreenShotListenManager, ScreenShot: path = $imagePath ; size = ${width * height} ; date = $dateTaken")
            if (screenShotPaths.contains(imagePath)) {
                AppUtils.logDebug("ScreenShotListenManager, ScreenShot: imgPath has done ; imagePath = $imagePath")
                return
            }

            // Once five paths are stored, the oldest are dropped until two remain, so the list
            // holds three after the add.
            if (screenShotPaths.size >= 5) {
                while (screenShotPaths.size > 2) {
                    screenShotPaths.removeFirst()
                }
            }
            screenShotPaths.add(imagePath)
            // The path is recorded even when no listener is set. The listener runs before the
            // state is saved.
            mListener?.onScreenShot(imagePath, uri)
            saveState()
        } else {
            AppUtils.logDebug("ScreenShotListenManager, Media content changed, but not screenshot: path = $imagePath ; size = ${width * height} ; date = $dateTaken")
        }
    }
    /**
     * 创建查询参数的方法，需要基于您需要过滤的情况创建相应的查询参数
     */
    private fun createQueryBundle(selection: String?,
                                  selectionArgs: Array<out String>?,
                                  sortOrder: String?,
                                  limit: Int = 0,
                                  offset: Int = 0
    ) = Bundle().apply {
        // Only the sort order and the limit are placed in the bundle.
        putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, sortOrder)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // 限制条数和数据偏移量
            putString(ContentResolver.QUERY_ARG_SQL_LIMIT, "$limit offset $offset")
        }
    }

    /**
     * 开始检测
     */
    fun acquireScreenShot() {
        AppUtils.logDebug("start acquire screen shot!")
        // Each URI is queried separately, so each may report its own newest image.
        val uri = MediaStore.Images.Media.INTERNAL_CONTENT_URI
        queryLatestScreenShot(uri)

        val externalUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        queryLatestScreenShot(externalUri)
    }

    fun saveState() {
        // Both lists are written as JSON. apply() writes asynchronously. An open run is saved with
        // endTime -1, and the loader drops it on the next load.
        val editor = prefs.edit()
        editor.putString("last_run_time", GsonUtils.toJson(appRunTimes))
        editor.putString("last_screen_shot_path", GsonUtils.toJson(screenShotPaths))
        editor.apply()
    }

    fun setListener(listener: ScreenShotListener) {
        mListener = listener
    }

    private var mListener: ScreenShotListener? = null

    interface ScreenShotListener {
        /**
         * 回调函数, 在检测到截屏行为后会调用此方法
         * imagePath 为图片的路径
         */
        fun onScreenShot(imagePath: String, imageUri: Uri)
    }

    fun recordRunStart() {
        checkMainThread()
        // 清理一些缓存
        if (appRunTimes.size >= 10) {
            while (appRunTimes.size > 5) {
                appRunTimes.removeFirst()
            }
        }
        appRunTimes += APPRunTime(System.currentTimeMillis(), -1L)
    }

    fun recordRunEnd() {
        checkMainThread()
        // The last entry is closed whether or not it is still open. If the list is empty, nothing
        // is closed, but the state is still saved.
        appRunTimes.lastOrNull()?.endTime = System.currentTimeMillis()
        saveState()
    }
}
