/*
 * Drives the user's profile screen: it loads extended user info, picks and uploads a new avatar,
 * and saves profile edits. getUserExtInfo collects a repository flow, copies any membership fields
 * into the account info and posts each response to a LiveData. decodeAndUploadAvatar decodes an
 * image from a Uri in the background, crops it to a centered square, scales it to the XLARGE
 * avatar size, publishes it, then hands it to uploadAvatar, which posts it as a multipart PNG.
 * updateProfile sends nickname and avatar changes as JSON and updates the stored account on
 * success. The avatar and profile paths report progress through the shared integer uploadState.
 */
package com.obnevio.eldaren.mine.viewmodel

import android.content.res.AssetFileDescriptor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.AsyncTask
import android.text.TextUtils
import android.widget.Toast

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.evernote.Evernote
import com.evernote.asynctask.AsyncTaskCallback
import com.evernote.asynctask.GenericAsyncTask
import com.evernote.ui.avatar.AvatarSize
import com.evernote.util.ImageLoader
import com.evernote.util.ServiceLocator
import com.evernote.util.BitmapFileUtil
import com.evernote.util.PhotoRotation
import com.evernote.util.ToastUtils
import com.obnevio.discoveryinxiang.util.CommonUserInfoManager
import com.obnevio.eldaren.R
import com.obnevio.eldaren.bean.ResponseJson
import com.obnevio.eldaren.membership.AutorenewStatus
import com.obnevio.eldaren.mine.bean.UserExtendInfo
import com.obnevio.eldaren.mine.repository.SettingRepository

import app.download.ResponseCallback
import network.HttpClient
import app.util.AppUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

import org.json.JSONException
import org.json.JSONObject

class UserViewModel : ViewModel() {

    /**
     * Writes the bitmap to "file.png" through BitmapFileUtil, then builds a form with the file,
     * serviceType "3" and a serviceData JSON describing a PNG; the reply goes to
     * ImageUploadCallback, which gets this view model and the saved file.
     */
    private fun uploadAvatar(bitmap: Bitmap) {
        val file = BitmapFileUtil.saveBitmap(Evernote.getEvernoteApplicationContext(), "file.png", bitmap)
        var authToken: String? = ""
        // A failure to read the token is only logged, and the request still goes out with an empty
        // auth header.
        try {
            authToken = ServiceLocator.accountManager().account.info().authToken
        } catch (e: Exception) {
            AppUtils.logDebug("Got Exception in doPost while building request $e")
        }
        val request = JSONObject()
        // A JSONException is only printed, so serviceData may carry fewer keys than the three
        // below.
        try {
            request.put("type", 1)
            request.put("mime", "image/png")
            request.put("extension", "png")
        } catch (e: JSONException) {
            e.printStackTrace()
        }


        val requestBody = MultipartBody.Builder()


            .setType(MultipartBody.FORM)
            .addFormDataPart("file", file.name, RequestBody.create(MediaType.parse("image/*"), file))
            .addFormDataPart("serviceType", "3")
            .addFormDataPart("serviceData", request.toString())
            .build()

        // The upload URL is built from the account's serviceUrl on every call, unlike profileUrl,
        // which is fixed on first use.
        val newBuilder = Request.Builder()
        newBuilder.url(
            "${ServiceLocator.accountManager().account.info().serviceUrl}/files/common-services/uploaded/single"
        )
        // The token can be null here, so it falls back to an empty string rather than passing null
        // as the header value.
        newBuilder.header("auth", authToken ?: "")
        newBuilder.method("POST", requestBody)
        val build: Request = newBuilder.build()
        // enqueue returns at once; the callback runs later on OkHttp's own threads, not on the
        // caller's.
        httpClient.value.newCall(build).enqueue(ImageUploadCallback(this, file))
    }

    private val repository = lazy { SettingRepository() }

    private val userExtInfo = lazy {
        MutableLiveData<ResponseJson<UserExtendInfo>>()
    }

    private fun getRepository(): SettingRepository {
        return repository.value
    }

    /**
     * Runs in viewModelScope, so collection stops when the view model is cleared; isAutoRenew
     * becomes true only when autorenewStatus equals AutorenewStatus.RECURRING.value.
     */
    fun getUserExtInfo() {
        viewModelScope.launch {
            getRepository().getUserExtendInfo().collect { responseExtJson ->
                val membership = responseExtJson.data?.membership
                membership?.let {
                    ServiceLocator.accountManager().account.info().run {
                        eldarenServiceLevel = it.serviceLevel
                        presentSource = it.presentSource
                        purchaseType = it.purchaseType
                        paymentMode = it.paymentMode
                        npd = it.npd
                        isAutoRenew =
                            it.autorenewStatus == AutorenewStatus.RECURRING.value
                    }
                }
                // Posted even when data or membership is null, so observers see every emitted
                // response.
                getUserExtInfoLiveData().postValue(responseExtJson)
            }
        }
    }

    /**
     * Lazy, so serviceUrl is read once, on first use, and later changes to it are not picked up
     * here.
     */
    private val profileUrl = lazy {
        "${ServiceLocator.accountManager().account.info().serviceUrl}/third/profile/public/restful/public-user-profile"
    }

    fun getUserExtInfoLiveData(): MutableLiveData<ResponseJson<UserExtendInfo>> {
        return userExtInfo.value
    }

    private val httpClient = lazy {
        OkHttpClient()
    }

    // 0 idle, 1 uploading, 2 profile updated, 3 failed,
    // 4 rejected (400) without avatar, 5 rejected (400) with avatar
    private val uploadState = MutableLiveData(0)

    fun getUploadState() = uploadState

    private val avatarBitmap = MutableLiveData<Bitmap>()

    fun getAvatarBitmap() = avatarBitmap


    /**
     * Sets uploading (1) through value, so this must be called on the main thread, before the
     * background decode starts.
     */
    fun decodeAndUploadAvatar(uri: Uri?) {
        uploadState.value = 1
        GenericAsyncTask<Void>(object : AsyncTaskCallback {
            override fun doInBackground(): Bitmap? {
                var photo: Bitmap?
                if (uri == null) {
                    photo = null
                } else {
                    val imageUri = PhotoRotation.getOrientedUri(
                        Evernote.getEvernoteApplicationContext(),
                        uri
                    )
                    // first pass only reads the bounds to pick a sample size
                    val opts = BitmapFactory.Options()
                    opts.inJustDecodeBounds = true

                    var input: AssetFileDescriptor? = null
                    try {
                        input = Evernote.getEvernoteApplicationContext().contentResolver.openAssetFileDescriptor(imageUri, "r")
                        BitmapFactory.decodeFileDescriptor(input?.fileDescriptor, null, opts)
                    } finally {
                        input?.close()
                    }


                    // The sample size comes from the bounds pass and the XLARGE pixel size; the
                    // descriptor is then reopened because the first one was closed after that
                    // pass.
                    opts.inSampleSize = ImageLoader.calculateInSampleSize(
                        opts, AvatarSize.XLARGE.getWidthPx(),
                        AvatarSize.XLARGE.getHeightPx()
                    )
                    opts.inJustDecodeBounds = false
                    input = Evernote.getEvernoteApplicationContext().contentResolver.openAssetFileDescriptor(imageUri, "r")
                    try {
                        photo = BitmapFactory.decodeFileDescriptor(input?.fileDescriptor, null, opts)
                    } finally {
                        input?.close()
                    }
                    if (photo != null) {
                        // crop to a centered square, then scale to the avatar size
                        val smallDimension =
                            Math.min(photo.width, photo.height)
                        val squareBitmap: Bitmap
                        val croppedBitmap: Bitmap
                        // Worked example: a 300x500 photo gives smallDimension 300, which equals
                        // the width, so the square starts at y = 250 - 150 = 100 and covers rows
                        // 100 to 399; a 500x300 photo takes the else branch with x = 100.
                        if (smallDimension == photo.width) {
                            squareBitmap = Bitmap.createBitmap(
                                photo,
                                0,
                                photo.height / 2 - smallDimension / 2,
                                smallDimension,
                                smallDimension
                            )
                            croppedBitmap = photo
                        } else {
                            squareBitmap = Bitmap.createBitmap(
                                photo,
                                photo.width / 2 - smallDimension / 2,
                                0,
                                smallDimension,
                                smallDimension
                            )
                            croppedBitmap = photo
                        }
                        // createBitmap can return the source itself for a full-size crop (an
                        // already square photo), in which case the original must not be recycled.
                        if (squareBitmap != croppedBitmap) {
                            croppedBitmap.recycle()
                        }
                        photo = Bitmap.createScaledBitmap(
                            squareBitmap, AvatarSize.XLARGE.getWidthPx(),
                            AvatarSize.XLARGE.getHeightPx(), true
                        )
                        // The same check applies to scaling, which can return its input when it is
                        // already the target size.
                        if (photo != squareBitmap) {
                            squareBitmap.recycle()
                        }
                        return photo
                    }
                }
                return null
            }

            override fun onCancelled() {

            }

            override fun onResult(error: Exception?, result: Any?) {
                // avatarBitmap is set even when null, so observers also see a failed decode; an
                // error or a missing bitmap gives a toast and state 3, and only a real bitmap is
                // uploaded.
                val imageBitmap = result as Bitmap?
                getAvatarBitmap().value = imageBitmap
                if (error != null || imageBitmap == null) {
                    ToastUtils.showWithGravity(R.string.pic_upload_error, Toast.LENGTH_LONG, 0)
                    getUploadState().postValue(3)
                }
                imageBitmap?.let {
                    uploadAvatar(imageBitmap)
                }
            }

        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    /**
     * @param avatarUrl new avatar, or null/empty to leave it unchanged
     * @param nickname new nickname, or null to leave it unchanged
     */
    fun updateProfile(avatarUrl: String?, nickname: String?) {
        var authToken = ""
        try {
            authToken = ServiceLocator.accountManager().account.info().authToken ?: ""
        } catch (e: Exception) {
            AppUtils.logDebug("UserViewModel  Got Exception in doPost while building request $e")
        }
        val request = JSONObject()
        try {
            // The nickname is trimmed of every character up to a space and sent only if it differs
            // from the stored one; for example, a stored "Ann" and the input " Ann " give
            // isNicknameSet false and no nickname key.
            if (nickname != null) {
                if (!TextUtils.equals(ServiceLocator.accountManager().account.info().nickname, nickname.trim { it <= ' ' })) {
                    request.put("nickname", nickname.trim { it <= ' ' })
                    request.put("isNicknameSet", true)
                } else {
                    request.put("isNicknameSet", false)
                }
            } else {
                request.put("isNicknameSet", false)
            }
            // An empty avatarUrl counts as unchanged, just like null.
            if (!avatarUrl.isNullOrEmpty()) {
                request.put("avatarUrl", avatarUrl)
                request.put("isAvatarUrlSet", true)
            } else {
                request.put("isAvatarUrlSet", false)
            }
            // This request never changes the background image.
            request.put("isBackgroundImageUrlSet", false)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        HttpClient.getInstance().newRequest().apply {
            // Tagged with this view model, so HttpClient can match the request to it by tag.
            tag(this@UserViewModel)
            jsonBody(request)
            addHeader("auth", authToken)
            this.url(profileUrl.value)
            execute(object : ResponseCallback() {
                override fun onFailure(statusCode: Int, error: String) {
                    AppUtils.logDebug("UserViewModel  public-user-profile : onFailure $error")
                    ToastUtils.showLong(R.string.eldaren_setting_editor_error)
                   // Maps the failure to a state: 400 gives 4 without an avatar or 5 with one, and
                   // any other status gives 3.
                   if(avatarUrl.isNullOrEmpty()){
                       if (statusCode == 400) {
                           getUploadState().value = 4
                       } else {
                           getUploadState().value = 3
                       }
                   }else{
                       if (statusCode == 400) {
                           getUploadState().value = 5
                       } else {
                           getUploadState().value = 3
                       }
                   }
                }

                override fun onSuccess(statusCode: Int, response: String) {
                    AppUtils.logDebug("UserViewModel  public-user-profile : onSuccess $response")
                    //update the locally stored nickname and avatar
                    viewModelScope.launch(Dispatchers.IO) {
                        ServiceLocator.accountManager().account.run {
                            // Refers to the nickname argument, not a member of the account; both
                            // stored nickname copies are written whenever it is non-null, even if
                            // unchanged.
                            nickname?.trim { c -> c <= ' ' }?.let {
                                // The account's own nickname copy (AppAccountInfo.eldarenNickname), as FetchProfileCoroutine keeps it.
                                info().setEldarenNickname(it)
                                info().setNickname(it)
                            }
                            // A non-empty avatarUrl is saved to the account info and also pushed
                            // to CommonUserInfoManager.
                            avatarUrl?.takeIf { it.isNotEmpty() }?.let {
                                info().setAvatarUrl(avatarUrl, true)


                                CommonUserInfoManager.getInstance()
                                    .updateAvatarUrl(avatarUrl)
                            }

                            // Profile updated (2) is posted after every success, whether or not
                            // any local field changed.
                            getUploadState().postValue(2)
                        }
                    }
                }
            })
        }
    }
}
