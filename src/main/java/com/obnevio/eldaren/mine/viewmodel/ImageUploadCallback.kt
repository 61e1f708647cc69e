/*
 * Handles the OkHttp result of an image upload. On failure it deletes the temp file and clears the
 * view model's avatar bitmap. On success it reads the JSON body, takes publicAccessUrl, reports
 * it, and passes it to updateProfile. Any change to view model state is moved to the main thread.
 */
package com.obnevio.eldaren.mine.viewmodel

import reporting.ErrorReporter
import app.util.AppUtils
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.io.IOException

/**
 * Handles the result of uploading a temporary image file to the server.
 */
class ImageUploadCallback(
    private val viewModel: UserViewModel,
    private val tempFile: File
) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        AppUtils.logDebug("Upload Img failed. ${e.message}")
        AppUtils.logDebug("Temp Img file is del : ${tempFile.delete()}")
        // The avatar value is cleared on the main dispatcher, not on the network callback thread
        // that called onFailure.
        viewModel.viewModelScope.launch(Dispatchers.Main) {
            viewModel.getAvatarBitmap().value = null
        }
    }

    override fun onResponse(call: Call, response: Response) {
        // string() reads the whole body. If there is no body, the elvis branch deletes the temp
        // file at once and updateProfile is not called.
        response.body()?.string()?.let {
            AppUtils.logDebug("Upload Img success. ${it}")
            var imgUrl: String? = null
            try {
                // A missing key gives optString's default rather than null, so imgUrl stays null
                // only when the body is not valid JSON.
                imgUrl = JSONObject(it).optString("publicAccessUrl")
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            ErrorReporter.report(StringBuilder("Upload Img url : "), imgUrl)
            viewModel.viewModelScope.launch(Dispatchers.Main) {
                viewModel.updateProfile(imgUrl, null)
                // When a body was read, the temp file is deleted after updateProfile runs.
                AppUtils.logDebug("Temp Img file is del : ${tempFile.delete()}")
            }
        } ?: AppUtils.logDebug("Temp Img file is del : ${tempFile.delete()}")
    }

}
