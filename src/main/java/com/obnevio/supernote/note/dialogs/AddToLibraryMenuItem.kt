/*
 * Menu option that saves an attachment into a download folder on the IO scheduler and hands the
 * saved file to the material library. The Single either emits the saved file or fails. A saved
 * file is wrapped as a share item carrying the attachment's MIME type and passed to
 * MaterialManager with LibraryUploadCallbacks. A failure shows a toast. Events other than
 * attachment menu events do nothing.
 */
package com.obnevio.supernote.note.dialogs

import android.net.Uri
import android.os.Environment
import com.evernote.Evernote
import com.evernote.android.ce.event.OpenAttachmentMenuEvent
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionManager
import com.evernote.util.BitmapFileUtil
import com.evernote.util.MimeTypes
import com.evernote.util.ShareUriExtractor
import com.evernote.util.ToastUtils
import com.obnevio.eldaren.R
import com.obnevio.library.MaterialManager
import io.reactivex.internal.operators.single.SingleCreate
import io.reactivex.SingleEmitter
import java.io.File

/**
 * 附件添加到资料层
 */
object AddToLibraryMenuItem : DialogOption(R.string.add_to_library, { note, _, event, trackExtension ->
    if (event is OpenAttachmentMenuEvent) {
        if (MimeTypes.isAudio(event.mime)) trackExtension?.invoke("audio_buttom_click_library")
        // Only catches exceptions thrown while assembling or subscribing; failures inside the
        // emitter go to the error handler below instead.
        kotlin.runCatching {
            io.reactivex.plugins.RxJavaPlugins.onAssembly(SingleCreate { emitter: SingleEmitter<File> ->
                if (!PermissionManager.get().hasPermission(Permission.STORAGE)) {
                    PermissionManager.get().requestPermission(Permission.STORAGE)
                    // Requests storage permission and fails this attempt at once, so the toast
                    // shows and the option has to be chosen again after the permission is granted.
                    emitter.onError(Throwable())
                    return@SingleCreate
                }
                val account = androidx.activity.result.MiscUtils.currentAccount("Global.accountManager()", "Global.accountManager().account")
                val downloadDir = File(Environment.getExternalStorageDirectory().path + "/download")
                if (!downloadDir.exists()) {
                    downloadDir.mkdir()
                }
                // A null attachment URL throws here, and SingleCreate turns that into an error, so
                // the toast shows.
                val localPath = BitmapFileUtil.saveToFile(account, Evernote.getAppContext(), event.url!!, note?.isLinked
                        ?: false, downloadDir.path)
                emitter.onSuccess(File(localPath))
            }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe({ file ->
                        val item = ShareUriExtractor.ShareItem()
                        item.uri = Uri.fromFile(file)
                        item.mimeType = event.mime      // 文件类型
                        // The account is looked up again here rather than reusing the one from the
                        // emitter.
                        MaterialManager.getInstance().saveMaterials(arrayListOf(item),
                                androidx.activity.result.MiscUtils.currentAccount("Global.accountManager()", "Global.accountManager().account"),
                                LibraryUploadCallbacks())
                    }, {
                        ToastUtils.showLong(R.string.library_no_material_attached)
                    })
        }
    }
})
