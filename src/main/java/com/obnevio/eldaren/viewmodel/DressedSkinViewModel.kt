/*
 * Builds the typed row list for a skin and background picker, and saves a user's dress-up choice.
 * loadSkinItems flattens background images and skins into one list and posts it to
 * skinItemsLiveData. saveDressUp runs in viewModelScope. For a custom background it may re-encode
 * the image file, uploads it and builds a BackgroundImage from the upload result, then sends the
 * save request and posts its outcome to saveResultLiveData. Any failure before the save request
 * posts a ResponseJson with status code 0 and stops.
 */
package com.obnevio.eldaren.viewmodel

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.util.AppUtils
import com.evernote.Evernote
import com.evernote.client.ServerEnvironment
import com.obnevio.eldaren.bean.BackgroundImage
import com.obnevio.eldaren.bean.ResponseJson
import com.obnevio.eldaren.bean.ResponseStatus
import com.obnevio.eldaren.bean.SkinItemBean
import com.obnevio.eldaren.bean.SkinType
import com.obnevio.eldaren.repository.SolviraDressedSkinRepository
import com.obnevio.eldaren.repository.network.EldarenFileServiceRepository
import com.obnevio.eldaren.repository.network.body.SaveDressUpRequest
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import eldaren.model.SkinCatalog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DressedSkinViewModel : ViewModel() {

    /**
     * Size limit in bytes (512000): a custom image file larger than this is re-encoded as JPEG at
     * a lower quality before upload.
     */
    private val compressThreshold: Int = 500 * 1024 // 500KB
    private val jpegMimeType = "image/jpeg"
    private val repository: SolviraDressedSkinRepository by lazy {
        SolviraDressedSkinRepository()
    }

    /**
     * LazyThreadSafetyMode.NONE does not synchronize initialization, so the first access to this
     * property must not race between threads.
     */
    val skinItemsLiveData: MutableLiveData<List<SkinItemBean>> by lazy(LazyThreadSafetyMode.NONE) {
        MutableLiveData<List<SkinItemBean>>()
    }

    val saveResultLiveData: MutableLiveData<ResponseJson<Boolean>> by lazy(LazyThreadSafetyMode.NONE) {
        MutableLiveData<ResponseJson<Boolean>>()
    }

    /**
     * Rows come in a fixed order: a type 0 header, one type 1 row per background image, a type 2
     * header, then one type 3 row per skin.
     */
    fun loadSkinItems() {
        val list = mutableListOf<SkinItemBean>()
        list.add(SkinItemBean().also {
            it.type = 0 // 背景图头部标识
        })
        // A stage service offers only the default backgrounds.
        val backgroundImages =
            if (!ServerEnvironment.isProduction()) SkinCatalog.getDefaultBackgroundImages() else SkinCatalog.getBackgroundImages()
        backgroundImages.forEach {
            list.add(SkinItemBean().also { skinItemBean ->
                skinItemBean.type = 1 //背景图条目
                skinItemBean.backgroundImage = it
            })
        }

        list.add(SkinItemBean().also {
            it.type = 2 // 换肤的头部标识
        })

        SkinCatalog.getSkinInfos().forEach {
            list.add(SkinItemBean().also { skinItemBean ->
                skinItemBean.type = 3 // 换肤的条目
                skinItemBean.skin = it
            })
        }
        // postValue lets this run on any thread; the new list replaces the previous value as a
        // whole.
        skinItemsLiveData.postValue(list)
    }

    fun saveDressUp(
        solviraGuid: String?,
        skinType: SkinType,
        isDefaultBackgroundImage: Boolean,
        backgroundImage: BackgroundImage?,
        selfFile: File?,
    ) {
       // The whole save runs as one coroutine, with file and network steps moved to
       // Dispatchers.IO; it is cancelled when the ViewModel is cleared.
       viewModelScope.launch {
           var curBackgroundImage = backgroundImage
           // With the default background, the caller's backgroundImage is passed to the save
           // request unchanged, even when it is null.
           if (isDefaultBackgroundImage.not()) {
               if (selfFile == null || selfFile.exists().not()) {
                   saveResultLiveData.postValue(ResponseJson<Boolean>().also {
                       it.status = ResponseStatus(code = 0, message = "文件不存在")
                   })
                   return@launch
               }
               val context = Evernote.getEvernoteApplicationContext()
               // The same cache file is reused and overwritten on every compressing call, because
               // the stream is opened with append set to false.
               val zipFile = File(context.cacheDir, "crop_zip.jpg")
               val orginalSize = selfFile.length()
               val needCompress = orginalSize > compressThreshold
               if (needCompress) {
                   val compressOk = withContext(Dispatchers.IO) {
                       // Quality scales with how far the file exceeds the limit: for a
                       // 1,000,000-byte file, 512000 / 1000000 * 100 = 51.2, truncated to 51. A
                       // 2,000,000-byte file gives 25.
                       var compressQuality = (compressThreshold * 1.0f / orginalSize * 100).toInt()
                       AppUtils.logDebug("compressQuality = $compressQuality originSize = $orginalSize")
                       // Re-encode the full-size image as JPEG with the reduced quality into the cache file
                       val options = BitmapFactory.Options()
                       // A sample size of 1 decodes at full resolution, so only JPEG quality is
                       // reduced, not the pixel dimensions.
                       options.inSampleSize = 1
                       // If the file cannot be decoded, the block returns false and a failed save
                       // is posted.
                       val croppedBitmap: Bitmap = BitmapFactory.decodeFile(selfFile.path, options)
                           ?: return@withContext false
                       AppUtils.logDebug("bitmapSize = " + croppedBitmap.allocationByteCount + "  getByteCount = " + croppedBitmap.byteCount)
                       var fileOutputStream: FileOutputStream? = null
                       var byteArrayOutputStream: ByteArrayOutputStream? = null
                       var written = false
                       try {
                           fileOutputStream = FileOutputStream(zipFile, false)
                           byteArrayOutputStream = ByteArrayOutputStream()
                           croppedBitmap.compress(Bitmap.CompressFormat.JPEG, compressQuality, byteArrayOutputStream)
                           fileOutputStream.write(byteArrayOutputStream.toByteArray())
                           croppedBitmap.recycle()
                           written = true
                       } catch (e: IOException) {
                           // a failed write is reported as a failed save
                       } finally {
                           try {
                               fileOutputStream?.close()
                               byteArrayOutputStream?.close()
                           } catch (e: Exception) {
                               // closing errors are ignored
                           }
                       }
                       // Stays false if an IOException occurred before the write finished, so a
                       // partial cache file is never uploaded.
                       written
                   }
                   if (!compressOk) {
                       saveResultLiveData.postValue(ResponseJson<Boolean>().also {
                           it.status = ResponseStatus(code = 0, message = "")
                       })
                       return@launch
                   }
               }
               // Uploads the re-encoded cache file only when compression ran; otherwise the
               // original file is uploaded.
               val path = if (needCompress) zipFile.path else selfFile.path
               val result =
                   withContext(Dispatchers.IO) { EldarenFileServiceRepository.uploadFile(path, jpegMimeType, true) }
               if (result == null) {
                   saveResultLiveData.postValue(ResponseJson<Boolean>().also {
                       it.status = ResponseStatus(code = 0, message = "")
                   })
                   return@launch
               }
               val colors = result.colors
               // colors must hold at least one entry, because first() throws on an empty list.
               // With a single color, the first and last values are the same.
               val colorFirst = colors.first()
               val colorLast = colors.last()
               val fileId = result.hash
               val thumbData = result.thumbnail
               // If the upload returned no thumbnail, its id becomes empty and its width, height
               // and size become zero.
               val thumbFileId = thumbData?.hash ?: ""
               val thumbWidth = thumbData?.width ?: 0
               val thumbHeight = thumbData?.height ?: 0
               val thumbSize = thumbData?.size ?: 0L
               val fileSize= result.size
               curBackgroundImage = BackgroundImage(
                   fileId,
                   thumbFileId,
                   thumbWidth,
                   thumbHeight,
                   thumbSize,
                   fileSize,
                   colorFirst,
                   colorLast,
                   jpegMimeType,
               )
           }
           // curBackgroundImage is either the image built from the upload or the caller's value
           // when the default background was chosen.
           val saveResult = withContext(Dispatchers.IO) {
               repository.saveDressUp(
                   SaveDressUpRequest(
                       solviraGuid,
                       skinType,
                       isDefaultBackgroundImage,
                       curBackgroundImage,
                   ),
               )
           }
           // Whatever the repository returns is posted, so observers must check its status to tell
           // success from failure.
           saveResultLiveData.postValue(saveResult)
       }
    }
}
