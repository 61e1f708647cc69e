/*
 * Prepares shared or downloaded files as library materials and uploads them. saveMaterials runs
 * one stream per share entry on the computation scheduler, which resolves the URI to a file path
 * and size. Back on the main thread, entries with no file or an empty file are rejected, and the
 * rest go through a second stream whose result reaches LocalDbInsertConsumer. fillMaterialInfo
 * fills a material's missing name, extension and MIME type and sets its hash, media length and
 * sync fields from its local file. uploadMaterial refreshes hash and size before sending, and one
 * shared instance is reached through getInstance.
 */
package com.obnevio.library

import android.media.MediaMetadataRetriever
import android.net.Uri
import android.text.TextUtils
import android.webkit.MimeTypeMap
import com.bumptech.glide.Glide
import com.evernote.Evernote
import com.evernote.android.edam.EDAMHashUtil
import com.evernote.client.AbstractAccount
import com.evernote.util.BitmapFileUtil
import com.evernote.util.ServiceLocator
import com.evernote.util.ShareUriExtractor
import com.evernote.util.ToastUtils
import com.obnevio.eldaren.R
import com.obnevio.library.bean.Material
import com.obnevio.library.bean.Operation
import com.obnevio.library.http.MaterialApiClient
import app.util.ConvertUtils
import text2.AppUtils
import text2.LayoutUtils
import logging.Logger2
import codes.ActionCodes
import sync.SyncState
import io.reactivex.plugins.RxJavaPlugins
import app.rx.RxSchedulers
import io.reactivex.internal.functions.Functions
import io.reactivex.android.schedulers.AndroidSchedulers
import mime.MimeUtils
import io.reactivex.functions.Consumer
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.internal.operators.observable.ObservableCreate
import java.io.File
import java.util.ArrayList

/**
 * The constructor is private, so the only instance comes from getInstance.
 */
class MaterialManager private constructor() {


    companion object {

        /**
         * Volatile, so a thread that skips the lock in getInstance sees a fully published
         * instance.
         */
        @Volatile
        private var instance: MaterialManager? = null

        /**
         * Double-checked: the unlocked read serves later calls without locking, and the second
         * read inside synchronized keeps two first callers from both constructing.
         */
        fun getInstance() = instance ?: synchronized(this) {
            instance ?: MaterialManager()
                .also { instance = it }
        }
    }


    /**
     * Fills id, extension, name and MIME only when empty, but always overwrites hash, timestamps,
     * sync flags and account. It reads the whole file for MD5 and may decode a video frame, so it
     * blocks the caller and needs localFilePath to name a readable file.
     */
    fun fillMaterialInfo(material: Material) {
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(4, null, null, "fileUri = ${material.fileUri}")
        }
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(4, null, null, "localFilePath = ${material.localFilePath}")
        }

        if (TextUtils.isEmpty(material.materialId)) {
            material.materialId = Evernote.generateUuid()
        }

        if (TextUtils.isEmpty(material.extension)) {
            // Taken from the path text, e.g. /data/clip.mp4 gives mp4.
            material.extension = MimeTypeMap.getFileExtensionFromUrl(material.localFilePath)
        }

        val file = File(material.localFilePath)
        // For a file Uri the last path segment is the file name.
        val fileUri = Uri.fromFile(file)
        val lastPathSegment: String? = fileUri.lastPathSegment
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(4, null, null, "file lastPathSegment = $lastPathSegment")
        }
        if (TextUtils.isEmpty(material.name)) {
            // Strips the dot and extension from the file name: clip.mp4 with extension mp4 gives
            // clip; a name without that suffix is kept whole.
            material.name = lastPathSegment?.removeSuffix(".${material.extension}")
        }
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(4, null, null, "material name = ${material.name}")
        }

        if (TextUtils.isEmpty(material.mime)) {
            material.mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(material.extension)
        }
        // Runs even when mime was already set, so the value MimeUtils returns is the one stored.
        material.mime = MimeUtils.getMimeType(material.extension, material.mime)

        // Hex MD5 of the file's bytes; it also names the video cover image below.
        material.resourceHash = EDAMHashUtil.bytesToHex(BitmapFileUtil.md5(File(material.localFilePath)).getResult())
        // Throws NullPointerException if no extension could be set above.
        val extension = material.extension!!

        var duration: Long = 0
        // Audio is matched by a case-insensitive comparison with each audio format name, so MP3
        // and mp3 both count; the video check runs only when no audio format matches.
        if (AppUtils.audioFormatValues().any { extension.equals(AppUtils.audioFormatName(it), ignoreCase = true) }) {
            val filePath = material.localFilePath
            if (!TextUtils.isEmpty(filePath)) {
                val mmr = MediaMetadataRetriever()
                var durationStr: String? = null
                // Any failure while reading metadata is caught and leaves duration at 0; release
                // sits in finally so the retriever is freed on both paths.
                try {
                    if (filePath != null) {
                        mmr.setDataSource(filePath)
                    }
                    durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    mmr.release()
                }
                if (durationStr != null) {
                    duration = durationStr.toLong()
                }
            }
            // METADATA_KEY_DURATION is in milliseconds and integer division truncates, e.g. 95500
            // gives 95 seconds.
            material.audioLength = duration / 1000
        } else if (LayoutUtils.videoContainerValues().any { extension.equals(LayoutUtils.videoContainerName(it), ignoreCase = true) }) {
            // The cover file is named after resourceHash, so it is made only once a hash exists,
            // and identical files map to the same PNG name.
            if (material.resourceHash != null) {
                try {
                    if (Logger2.isLoggable(4, null)) {
                        Logger2.log(4, null, null, "generateCoverImageFile = ${material.localFilePath}")
                    }
                    // submit().get() blocks this thread until Glide has decoded a bitmap from the
                    // video path.
                    val bitmap = Glide.with(Evernote.getAppContext()).asBitmap().load(material.localFilePath).submit().get()
                    bitmap?.let {
                        val imageFile = BitmapFileUtil.saveBitmap(Evernote.getAppContext(),
                            "${material.resourceHash}.png", it)
                        material.localCoverImagePath = imageFile.absolutePath
                    }
                } catch (e: Throwable) {
                    if (Logger2.isLoggable(6, null)) {
                        Logger2.log(6, null, e, "generateCoverImageFile: failed")
                    }
                }

            }

            // Same metadata read as the audio branch, with the result going to videoLength
            // instead.
            val filePath = material.localFilePath
            if (!TextUtils.isEmpty(filePath)) {
                val mmr = MediaMetadataRetriever()
                var durationStr: String? = null
                try {
                    if (filePath != null) {
                        mmr.setDataSource(filePath)
                    }
                    durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    mmr.release()
                }
                if (durationStr != null) {
                    duration = durationStr.toLong()
                }
            }
            material.videoLength = duration / 1000
        }

        // Two separate clock reads, so createTime can be slightly earlier than updateTime;
        // clientUpdateTime copies updateTime exactly.
        material.createTime = System.currentTimeMillis()
        material.updateTime = System.currentTimeMillis()
        material.clientUpdateTime = material.updateTime
        // Whatever the sync fields held before, the material now starts as a created, unsynced
        // record with isHasDirtyFile true.
        material.status = Operation.CREATE.id
        // dirty and active are both derived from the same ActionCodes value.
        material.dirty = ConvertUtils.toBoolean(ActionCodes.getValue(2))
        material.isHasDirtyFile = true
        material.syncState = SyncState.UN_SYNC.id
        material.active = ConvertUtils.toBoolean(ActionCodes.getValue(2))

        // Reads the account active at call time, so the material is tied to whichever account that
        // is.
        material.accountId = ServiceLocator.accountManager().getAccount().userId.toString()
    }


    /**
     * Emits exactly one Material for its share entry and then completes; the path and size lookups
     * run on the subscribing computation thread.
     */
    private class MaterialFromUriSubscriber(
            private val entry: ShareUriExtractor.ShareItem,
            private val resourceSendMaxSize: Long,
            private val uriAndMimes: ArrayList<ShareUriExtractor.ShareItem>,
            private val callback: MaterialAddedCallback):
            ObservableOnSubscribe<Material> {

        override fun subscribe(emitter: ObservableEmitter<Material>) {
            if (Logger2.isLoggable(4, null)) {
                Logger2.log(4, null, null, "entry.uri = ${entry.uri}, entry.mime = ${entry.mimeType}")
            }

            val material = Material()
            val fileUri: Uri = entry.uri
            var filePath: String? = UriPathUtils.getFilePath(fileUri)
            if (Logger2.isLoggable(4, null)) {
                Logger2.log(4, null, null, "filePath = $filePath")
            }
            // No resolvable path: the material goes out with a null localFilePath and
            // isHasLocalFile false, which the main-thread consumer in saveMaterials turns into the
            // no-material toast.
            if (filePath == null) {
                material.fileUri = entry.uri
                material.localFilePath = filePath
                material.isHasLocalFile = false
                emitter.onNext(material)
                emitter.onComplete()
                return
            }

            // Everything after the last dot: /x/photo.JPG gives JPG, while a path with no dot
            // yields the whole string, e.g. /x/README.
            val extension: String? = filePath.substringAfterLast(".")
            if (Logger2.isLoggable(4, null)) {
                Logger2.log(4, null, null, "extension = $extension")
            }

            val resourceSize = BitmapFileUtil.getFileSize(filePath)
            // An empty or oversized file is dropped from the shared list, but the material is
            // still emitted and the subscriber checks the size again. The streams of other entries
            // remove theirs at the same time.
            if (resourceSize <= 0L || resourceSize > resourceSendMaxSize) {
                synchronized(uriAndMimes) { uriAndMimes.remove(entry) }
            }

            // The size is stored even when out of range, so the consumer can choose between the
            // toast and onRefresh.
            material.fileUri = entry.uri
            material.extension = extension
            material.mime = entry.mimeType
            material.resourceSize = resourceSize
            material.localFilePath = filePath
            material.isHasLocalFile = true
            emitter.onNext(material)
            emitter.onComplete()
        }
    }

    /**
     * Logs any error from a per-entry stream; that entry then produces no material while the other
     * entries carry on.
     */
    private object ErrorLogConsumer : Consumer<Throwable> {

        override fun accept(e: Throwable) {
            Logger2.log(6, null, e, null)
        }
    }


    /**
     * Returns a composite holding every per-entry stream and each nested second stage once it
     * starts; disposing it cancels work still pending. An empty list returns an empty composite
     * and does nothing.
     */
    fun saveMaterials(
        uriAndMimes: ArrayList<ShareUriExtractor.ShareItem>,
        account: AbstractAccount,
        callback: MaterialAddedCallback
    ): Disposable {

        if (Logger2.isLoggable(4, null)) {
            Logger2.log(4, null, null, "uriAndMimes.size = ${uriAndMimes.size}")
        }

        val accountInfo = account.accountInfo
        val maxSize = accountInfo.accountIdLong

        val disposable = CompositeDisposable()
        // Over a copy: each stream may remove its entry from uriAndMimes while this loop runs.
        for (entry in ArrayList(uriAndMimes)) {
            // The caller's own uriAndMimes is passed in so that out-of-range entries are removed
            // from that list.
            val observerFromUri = MaterialFromUriSubscriber(entry, maxSize, uriAndMimes, callback)
            disposable.add(RxJavaPlugins.onAssembly(ObservableCreate(observerFromUri))
                    .subscribeOn(RxSchedulers.computationScheduler())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            Consumer<Material> { result ->
                                if ( result.fileUri != null) {       // file uris
                                    // Entries with no local path, or with size 0 or less, stop
                                    // here with the toast and never reach the second stage.
                                    if (TextUtils.isEmpty(result.localFilePath)) {
                                        ToastUtils.showLong(R.string.library_no_material_attached)
                                    } else {
                                        if (Logger2.isLoggable(4, null)) {
                                            Logger2.log(4, null, null, "resourceSize = ${result.resourceSize}")
                                        }
                                        if (result.resourceSize <= 0) {
                                            ToastUtils.showLong(R.string.library_no_material_attached)
                                        } else {
                                            // Exceeding maxSize only adds an onRefresh call;
                                            // processing still continues into the second stage.
                                            if (result.resourceSize > maxSize) {
                                                callback.onRefresh()
                                            }
                                            // This separate composite is handed to
                                            // LocalDbInsertConsumer and also added to the outer
                                            // one, so disposing the returned value cancels this
                                            // stage as well. If the outer composite is already
                                            // disposed, CompositeDisposable.add disposes
                                            // disposable1 at once.
                                            val disposable1 = CompositeDisposable()
                                            val materialInfoSubscriber = MaterialInfoSubscriber<Material>(this@MaterialManager, result)
                                            disposable1.add(RxJavaPlugins.onAssembly(ObservableCreate(materialInfoSubscriber))
                                                    .subscribeOn(RxSchedulers.computationScheduler())
                                                    .observeOn(AndroidSchedulers.mainThread())
                                                    .subscribe(LocalDbInsertConsumer<Material>(this@MaterialManager, disposable1, callback),
                                                        ThrowableLogConsumer,
                                                        Functions.EMPTY_ACTION,
                                                        Functions.emptyConsumer()))
                                            disposable.add(disposable1)
                                        }
                                    }
                                }

                            }, ErrorLogConsumer, Functions.EMPTY_ACTION, Functions.emptyConsumer()
                    )
            )
        }
        return disposable
    }

    /**
     * Recomputes MD5 and size from the current file on the calling thread, reading the whole file.
     */
    fun uploadMaterial(
        material: Material,
        copy: Boolean,
        async: Boolean,
        callback: MaterialOperationCallback
    ) {
        val newResourceHash = EDAMHashUtil.bytesToHex(BitmapFileUtil.md5(File(material.localFilePath)).getResult())
        val newResourceSize = BitmapFileUtil.getFileSize(material.localFilePath)
        // When either value differs, the stored hash and size are replaced first, so the upload
        // carries values that match the file; both branches then upload with the same arguments.
        if (material.resourceHash == newResourceHash && material.resourceSize == newResourceSize) {
            MaterialApiClient.uploadFullData(material, copy, async, callback)
        } else {
            material.resourceHash = newResourceHash
            material.resourceSize = newResourceSize
            MaterialApiClient.uploadFullData(material, copy, async, callback)
        }
    }
}
