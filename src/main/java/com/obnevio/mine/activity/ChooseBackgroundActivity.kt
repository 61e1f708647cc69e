/*
 * Reads the picked image twice, first for its size and then scaled down by a power of two, and
 * writes it to a PNG file sent as a multipart upload. The public url it gets back goes to the
 * profile service, and the profile that service returns is stored before the screen closes. Both
 * network steps run on a plain thread. Any failure or exception ends in a toast and turns the pick
 * button back on.
 */
package com.obnevio.mine.activity

import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import app.image.ImageLoader
import com.evernote.ui.EvernoteActivity
import com.evernote.util.BitmapFileUtil
import com.evernote.util.ToastUtils
import com.google.gson.Gson
import com.obnevio.discoveryinxiang.model.CommonUserInfo
import com.obnevio.discoveryinxiang.util.UserProfileManager
import com.obnevio.eldaren.R
import network.HttpClient
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject

/**
 * The home page's background screen: shows the background now set, whose url comes in the
 * "key_bg_url" extra, and lets the user pick a picture, which it uploads and saves as the
 * profile's background; the home page shows it when it loads again. A cancelled pick changes
 * nothing.
 */
class ChooseBackgroundActivity : EvernoteActivity() {

    private lateinit var image: ImageView
    private lateinit var pick: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.choose_background_activity)
        image = findViewById(R.id.choose_background_image)
        // the service gives the background to its owner, who is signed in
        ImageLoader.showImageWithHeaders(image, mapOf("auth" to account.info().authToken),
            intent.getStringExtra("key_bg_url"), R.drawable.homepage_default_bg)
        findViewById<ImageView>(R.id.choose_background_close).setOnClickListener { finish() }
        pick = findViewById(R.id.choose_background_pick)
        pick.setOnClickListener {
            // ACTION_GET_CONTENT lets any app that provides images answer, and its result comes
            // back to onActivityResult under REQUEST_PICK.
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val picked = data?.data
        if (requestCode != REQUEST_PICK || resultCode != RESULT_OK || picked == null) return
        // The button is turned off so a second pick cannot start another upload. Only a failure
        // turns it back on, because success finishes the activity.
        pick.isEnabled = false
        Thread {
            val profile = try {
                // A null url skips setBackground, and an exception from either step also gives
                // null.
                upload(picked)?.let { setBackground(it) }
            } catch (e: Exception) {
                null
            }
            runOnUiThread {
                if (profile == null) {
                    pick.isEnabled = true
                    ToastUtils.showLong(R.string.pic_upload_error)
                } else {
                    // The profile the service sent back, not a local edit, becomes the stored one.
                    UserProfileManager.getInstance().saveUserInfo(profile)
                    finish()
                }
            }
        }.start()
    }

    /** Uploads the picture, at most about the screen's width, as the profile's pictures are; returns its url. */
    private fun upload(picked: Uri): String? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        contentResolver.openInputStream(picked)?.use { BitmapFactory.decodeStream(it, null, bounds) }
        var sample = 1
        // The sample doubles while half the width would still cover the screen. A picture 4000
        // pixels wide on a 1080-pixel screen gives sample 2 (2000 ≥ 1080, 1000 < 1080), so it
        // decodes at 2000 wide. Bounds that could not be read leave the width at 0 and the sample
        // at 1.
        while (bounds.outWidth / (sample * 2) >= resources.displayMetrics.widthPixels) sample *= 2
        // A second stream is needed because the bounds pass used up the first. A picture that
        // cannot be opened or decoded returns null.
        val bitmap = contentResolver.openInputStream(picked)?.use {
            BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inSampleSize = sample })
        } ?: return null
        // The bitmap is written to a file so it can be sent as the multipart file part; the file
        // is deleted once a response arrives.
        val file = BitmapFileUtil.saveBitmap(this, "background.png", bitmap)
        val serviceData = JSONObject().put("type", 1).put("mime", "image/png").put("extension", "png")
        val body = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("file", file.name, RequestBody.create(MediaType.parse("image/*"), file))
            .addFormDataPart("serviceType", "3")
            .addFormDataPart("serviceData", serviceData.toString())
            .build()
        val request = Request.Builder()
            .url("${account.info().serviceUrl}/files/common-services/uploaded/single")
            .header("auth", account.info().authToken)
            .post(body)
            .build()
        OkHttpClient().newCall(request).execute().use { response ->
            file.delete()
            val text = response.body()?.string()
            if (!response.isSuccessful || text == null) return null
            // A missing or empty publicAccessUrl also counts as a failed upload.
            return JSONObject(text).optString("publicAccessUrl").ifEmpty { null }
        }
    }

    /** Sets the profile's background to the uploaded picture; returns the profile as the service keeps it. */
    private fun setBackground(url: String): CommonUserInfo? {
        // Only the background flag is true; the nickname and avatar flags are false and carry no
        // values.
        val request = JSONObject()
            .put("isNicknameSet", false)
            .put("isAvatarUrlSet", false)
            .put("isBackgroundImageUrlSet", true)
            .put("backgroundImageUrl", url)
        // If execute returns null, the call counts as failed.
        val response = HttpClient.getInstance().newRequest()
            .jsonBody(request)
            .addHeader("auth", account.info().authToken)
            .url("${account.info().serviceUrl}/third/profile/public/restful/public-user-profile")
            .execute() ?: return null
        response.use {
            val text = it.body()?.string()
            if (!it.isSuccessful || text == null) return null
            // The profile is read from the answer's userProfile object; if that object is missing,
            // nothing is saved.
            val profile = JSONObject(text).optJSONObject("userProfile") ?: return null
            return Gson().fromJson(profile.toString(), CommonUserInfo::class.java)
        }
    }

    companion object {
        private const val REQUEST_PICK = 1
    }
}
