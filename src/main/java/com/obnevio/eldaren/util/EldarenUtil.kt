/*
 * Helpers for per-account preference flags, elapsed-time checks, a styled "extract from" label and
 * Glide image loading. Account-scoped settings read PrefUtil through accountScopedKey, which
 * appends the signed-in username, so each account keeps its own values. The image loaders share
 * one flow. They first look for a local file, either a hash-named cache path under the collection
 * or the given string used as a path, and load it when it exists. Otherwise they load a
 * file-service download URL through a GlideUrl whose "auth" header carries the account token.
 * Every request uses a three-minute timeout, and every loader but showFeedSolviraImg skips the
 * remote load when logged out.
 */
package com.obnevio.eldaren.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.Headers
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.evernote.Evernote
import com.evernote.util.ServiceLocator
import com.obnevio.eldaren.R
import com.obnevio.eldaren.bean.BackgroundImage
import com.obnevio.eldaren.dialog.FontSizeLevel
import com.obnevio.eldaren.repository.file.SolviraFileRepository
import com.obnevio.eldaren.repository.network.EldarenFileServiceRepository
import com.obnevio.eldaren.widget.FitTopTransformation
import com.obnevio.utils.PrefUtil
import display.DisplayUtils as DensityUtils
import app.eldaren.util.dpToPx as dp
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners
import app.util.AppUtils
import java.io.File
import java.net.URL

object EldarenUtil {

    /**
     * Appends "_" plus the current username to a preference key, e.g. "font_size" for user1
     * becomes "font_size_user1"; when logged out the suffix is empty, so all logged-out sessions
     * share one key per base.
     */
    fun accountScopedKey(base: String): String {
        val userName =
            if (ServiceLocator.accountManager().isLoggedIn) ServiceLocator.accountManager().account.info().username else ""
        return "${base}_$userName"
    }

    /**
     * Per-account flag that reads false when its key was never written.
     */
    val isMainGuideV2Shown: Boolean
        get() = PrefUtil.getBoolean(
            Evernote.getAppContext(), accountScopedKey("main_guide_v2"),
            false
        )
    /**
     * Same per-account lookup as the v2 flag under its own key, so the two guides are tracked
     * independently.
     */
    val isMainGuideV3Shown: Boolean
        get() = PrefUtil.getBoolean(
            Evernote.getAppContext(),
            accountScopedKey("main_guide_v3"), false
        )

    /**
     * Maps the stored per-account size back to its FontSizeLevel, using the DEFAULT level's size
     * when nothing is stored; single throws if the stored int matches no level or more than one,
     * so any value written under this key must be some level's fontSize.
     */
    val fontSizeSetting: FontSizeLevel
        get() {
            val fontSize = PrefUtil.getInt(
                Evernote.getAppContext(), accountScopedKey("font_size"),
                FontSizeLevel.DEFAULT.fontSize
            )
            return FontSizeLevel.values().single {
                it.fontSize == fontSize
            }
        }

    /**
     * Per-account row spacing read as an int, 100 when none is stored.
     */
    val rowSpaceSize: Int
        get() = PrefUtil.getInt(
            Evernote.getAppContext(), accountScopedKey("row_space_size"),
            100
        )

    /**
     * True when timeStamp is less than 86,400,000 ms before now; e.g. a stamp 23 h old passes, one
     * exactly 24 h old fails, and a future stamp gives a negative difference and passes.
     */
    fun isWithinOneDay(timeStamp: Long): Boolean {
        val nowStamp: Long = System.currentTimeMillis()
        val differ: Long = nowStamp - timeStamp
        return differ < 24 * 60 * 60 * 1000
    }

    fun isTimeWithinSevenDay(timeStamp: Long): Boolean {
        // Same rule as isWithinOneDay over 7 days (604,800,000 ms).
        return System.currentTimeMillis() - timeStamp < 7 * 24 * 60 * 60 * 1000L
    }

    /**
     * Builds "<extract label> <fromTitle>" with the label in the extract-from color; in scale mode
     * the view gets padding instead of a tail, otherwise " ▶" is appended and drawn at a fixed
     * size.
     */
    fun setExtractFromText(textView: TextView, fromTitle: String, isScale: Boolean) {
        val extractText = textView.context.getString(R.string.dialog_eldaren_detail_extract_from)
        val tailText = if (isScale) "" else " ▶"
        val text = "$extractText $fromTitle$tailText"
        val spannable = SpannableString(text)
        spannable.setSpan(
            ForegroundColorSpan(
                ContextCompat.getColor(
                    textView.context, R.color.collection_detail_extract_from
                )
            ),
            0,
            extractText.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // Scale mode sets 20 dp left and right and 13 dp top padding with none at the bottom; the
        // other branch does not reset padding, so a view keeps whatever it had.
        if (isScale) {
            textView.setPadding(textView.context.dp(20), textView.context.dp(13), textView.context.dp(20), 0)
        } else {
            // 10sp converted to pixels with scaledDensity, so the size follows the user's font
            // scale; e.g. scaledDensity 2.75 gives 27.5, truncated to 27 by toInt.
            val textSize = 10f * textView.context.resources.displayMetrics.scaledDensity
            // The span runs from the first " ▶" in the text to its end, covering only the tail.
            spannable.setSpan(
                FixedSizeTextSpan(textSize.toInt()),
                text.indexOf(tailText),
                text.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        textView.text = spannable
    }

    /**
     * Shows a feed image with a crop and 14 dp rounded corners, turning the hash and size into a
     * download URL, preferring a cached local copy under collectionGuid, and logging failures with
     * the ids.
     */
    fun showFeedSolviraImg(
        imageView: ImageView,
        context: Context,
        collectionGuid: String,
        fileHash: String?,
        fileSize: Long?,
        fitTop: Boolean
    ) {
        // Without a hash nothing is requested, so the view keeps its current content.
        if (fileHash.isNullOrEmpty()) return
        // A missing size is passed as 0.
        val fileUrl = EldarenFileServiceRepository.buildDownloadUrl(
            fileHash,
            fileSize ?: 0L
        )
        if (fileUrl.isNotEmpty()) {
            // A URL on the file service's base URL is treated as naming a cached resource, and the
            // text after "hash=" names the file under the collection's resource path; if "hash="
            // is absent, substringAfter returns the whole URL.
            val likeLocalFile = fileUrl.contains(EldarenFileServiceRepository.getBaseUrl())
            val url =
                if (likeLocalFile) fileUrl.substringAfter("hash=") else ""
            val filePair =
                if (likeLocalFile && url.isNotEmpty()) Pair(
                    File(
                        SolviraFileRepository.hashedResourcePath(
                            collectionGuid,
                            url
                        )
                    ), url
                ) else Pair(null, url)
            // Radius for all four corners: 14 dp converted to pixels by DensityUtils.
            val radius = DensityUtils.dpToPx(context, 14f).toFloat()
            val requestManager = Glide.with(context)
            // The local file is used only when it exists on disk; otherwise the image is fetched
            // from fileUrl with the account's token in the "auth" header.
            val rm: RequestBuilder<Drawable> = if (filePair.first?.exists() == true) {
                requestManager.load(filePair.first)
            } else {
                requestManager.load(
                    GlideUrl(
                        URL(fileUrl),
                        Headers { mapOf("auth" to ServiceLocator.accountManager().account.info().authToken) }
                    )
                )
            }
            // fitTop selects FitTopTransformation, else CenterCrop; MultiTransformation applies
            // them in order, so the corners are rounded on the already-cropped bitmap.
            val cropTransformation = if (fitTop) FitTopTransformation() else com.bumptech.glide.load.resource.bitmap.CenterCrop()
            val multiTransformation = MultiTransformation<Bitmap>(
                cropTransformation,
                GranularRoundedCorners(radius, radius, radius, radius)
            )
            rm.addListener(object : RequestListener<Drawable> {
                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    // Returning false lets Glide deliver the drawable to the ImageView as usual.
                    return false
                }

                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    // Logs the ids together with the Glide exception so a failed load can be
                    // traced to its collection and file.
                    AppUtils.logError(
                        "load feed solvira img failed collectionGuid:$collectionGuid fileHash:$fileHash fileSize:$fileSize",
                        e
                    )
                    // Returning false leaves Glide's normal failure handling in place.
                    return false
                }

            }).timeout(3 * 60 * 1000).transform(
                multiTransformation
            ).into(imageView)
        }
    }

    /**
     * Treats fileUrl as the hash for a download URL and delegates to showCollectionImg, adding
     * equal rounded corners only when rCorner is positive; a null or empty fileUrl loads nothing.
     */
    fun showCollectionImageByUrl(
        imageView: ImageView,
        context: Context,
        collectionGuid: String,
        fileUrl: String?,
        fileSize: Long?,
        rCorner: Float = 0f,
        listener: RequestListener<Drawable>? = null
    ) {
        if (fileUrl.isNullOrEmpty()) {
            return
        }
        showCollectionImg(
            imageView,
            context,
            collectionGuid,
            EldarenFileServiceRepository.buildDownloadUrl(fileUrl, fileSize ?: 0L),
            listener,
            if (rCorner > 0f) GranularRoundedCorners(rCorner, rCorner, rCorner, rCorner) else null
        )
    }

    /**
     * Public entry without a transformation; it forwards null to the private overload.
     */
    fun showCollectionImg(
        imageView: ImageView,
        context: Context,
        collectionGuid: String,
        fileServiceUrl: String,
        listener: RequestListener<Drawable>?
    ) = showCollectionImg(imageView, context, collectionGuid, fileServiceUrl, listener, null)

    /**
     * Shared loader: uses the hash-named cached file when it exists, otherwise the remote URL with
     * the auth header, and attaches the listener and transformation only when they are non-null.
     */
    private fun showCollectionImg(
        imageView: ImageView,
        context: Context,
        collectionGuid: String,
        fileServiceUrl: String,
        listener: RequestListener<Drawable>?,
        transformation: Transformation<Bitmap>?
    ) {
        if (fileServiceUrl.isEmpty()) {
            return
        }
        // A file-service URL carries the file hash; a cached local copy is preferred when present.
        val likeLocalFile = fileServiceUrl.contains(EldarenFileServiceRepository.getBaseUrl())
        val url =
            if (likeLocalFile) fileServiceUrl.substringAfter("hash=") else ""
        val filePair =
            if (likeLocalFile && url.isNotEmpty()) Pair(
                File(
                    SolviraFileRepository.hashedResourcePath(
                        collectionGuid,
                        url
                    )
                ), url
            ) else Pair(null, url)
        // A local hit needs no login and sends no header.
        if (filePair.first?.exists() == true) {
            val requestManager = Glide.with(context)
            requestManager.load(filePair.first).let { requestBuilder ->
                if (listener != null) {
                    requestBuilder.addListener(listener)
                } else {
                    requestBuilder
                }
            }.let { if (transformation != null) it.transform(transformation) else it }.timeout(3 * 60 * 1000).into(imageView)
        } else {
            // runCatching discards any exception from building the URL or request, e.g. a
            // malformed fileServiceUrl, so the view is left unchanged.
            runCatching {
                // When logged out, no remote request is made at all.
                if (ServiceLocator.accountManager().isLoggedIn) {
                    val glideUrl = GlideUrl(
                        URL(fileServiceUrl),
                        Headers { mapOf("auth" to ServiceLocator.accountManager().account.info().authToken) }
                    )
                    val requestManager = Glide.with(context)
                    requestManager.load(glideUrl).let { requestBuilder ->
                        if (listener != null) {
                            requestBuilder.addListener(listener)
                        } else {
                            requestBuilder
                        }
                    }.let { if (transformation != null) it.transform(transformation) else it }.timeout(3 * 60 * 1000).into(imageView)
                }
            }
            // The debug log is wrapped so a logging failure cannot escape this method.
            try {
                AppUtils.logDebug("EldarenUtil showCollectionImg ")
            } catch (t: Throwable) {
            }
        }
    }

    /**
     * Works like showCollectionImg with a zero-radius corner transformation and no listener; here
     * a malformed URL is not caught, and the exception reaches the caller.
     */
    fun showCollectionDetailImg(
        imageView: ImageView,
        context: Context,
        collectionGuid: String,
        fileServiceUrl: String
    ) {
        if (fileServiceUrl.isEmpty()) {
            return
        }
        val likeLocalFile = fileServiceUrl.contains(EldarenFileServiceRepository.getBaseUrl())
        val url = if (likeLocalFile) fileServiceUrl.substringAfter("hash=") else ""
        val filePair =
            if (likeLocalFile && url.isNotEmpty()) Pair(
                File(
                    SolviraFileRepository.hashedResourcePath(
                        collectionGuid,
                        url
                    )
                ), url
            ) else Pair(null, url)
        // All radii are 0, so the corners stay square.
        val bitmapTransform = GranularRoundedCorners(0f, 0f, 0f, 0f)
        if (filePair.first?.exists() == true) {
            val requestManager = Glide.with(context)
            requestManager.load(filePair.first).transform(
                bitmapTransform
            ).timeout(3 * 60 * 1000).into(imageView)
        } else {
            if (ServiceLocator.accountManager().isLoggedIn) {
                val glideUrl = GlideUrl(
                    URL(fileServiceUrl),
                    Headers { mapOf("auth" to ServiceLocator.accountManager().account.info().authToken) }
                )
                val requestManager =
                    Glide.with(context)
                requestManager.load(glideUrl).transform(
                    bitmapTransform
                ).timeout(3 * 60 * 1000).into(imageView)
            }
        }
    }

    /**
     * Tries fileHash as a filesystem path first and loads that file if it exists; otherwise, when
     * logged in, it treats the same string as a hash and loads its download URL with the auth
     * header. Nothing is loaded when logged out and no local file matches.
     */
    fun loadLocalOrRemoteImage(
        collectionImgView: ImageView,
        context: Context,
        fileHash: String,
        fileSize: Long,
        transformation: Transformation<Bitmap>?
    ){
        val localFile = File(fileHash)
        if (localFile.exists()) {
            val requestManager = Glide.with(context)
            val rb = requestManager.load(localFile)
            if (transformation != null) {
                rb.transform(transformation)
            }
            rb.timeout(3 * 60 * 1000).into(collectionImgView)
        } else {
            if (ServiceLocator.accountManager().isLoggedIn) {
                val url = EldarenFileServiceRepository.buildDownloadUrl(fileHash, fileSize)
                AppUtils.logDebug("EldarenUtil_ url is " + url)
                val glideUrl = GlideUrl(
                    URL(url),
                    Headers { mapOf("auth" to ServiceLocator.accountManager().account.info().authToken) }
                )
                val requestManager =
                    Glide.with(context)
                val rb = requestManager.load(glideUrl)
                if (transformation != null) {
                    rb.transform(transformation)
                }
                rb.timeout(3 * 60 * 1000).into(collectionImgView)
            }
        }
    }

    /**
     * Loads a shop image with a center crop and per-corner radii, trying the local path first and
     * then the authenticated download URL.
     */
    fun showCollectionShopImg(
        imageView: ImageView,
        context: Context,
        fileHash: String,
        fileSize: Long,
        lCorner: Float = 0f,
        rCorner: Float = 0f,
        bCorner: Float = 0f,
        rect: Float = 0f
    ) {
        // GranularRoundedCorners takes top-left, top-right, bottom-right and bottom-left radii, so
        // lCorner, rCorner, bCorner and rect land in that order; all default to 0, which gives a
        // plain center crop.
        val multiTransformation = MultiTransformation<Bitmap>(
            com.bumptech.glide.load.resource.bitmap.CenterCrop(),
            GranularRoundedCorners(lCorner, rCorner, bCorner, rect)
        )
        val localFile = File(fileHash)
        if (localFile.exists()) {
            val requestManager = Glide.with(context)
            requestManager.load(localFile).transform(
                multiTransformation
            ).timeout(3 * 60 * 1000).into(imageView)
        } else {
            if (ServiceLocator.accountManager().isLoggedIn) {
                val url = EldarenFileServiceRepository.buildDownloadUrl(fileHash, fileSize)
                AppUtils.logDebug("EldarenUtil_ url is $url")
                val glideUrl = GlideUrl(
                    URL(url),
                    Headers { mapOf("auth" to ServiceLocator.accountManager().account.info().authToken) }
                )
                val requestManager =
                    Glide.with(context)
                requestManager.load(glideUrl).transform(
                    multiTransformation
                ).timeout(3 * 60 * 1000).into(imageView)
            }
        }
    }

    /**
     * Requests the thumbnail and then the full image into the same view; only the full-image
     * request gets a listener.
     */
    fun showBackgroundImage(
        backgroundView: ImageView,
        context: Context,
        backgroundImage: BackgroundImage
    ) {
        showSkinPic(
            backgroundView,
            context,
            backgroundImage.backgroundImageThumbnail,
            backgroundImage.backgroundImageThumbnailSize,
            null
        )
        showSkinPic(
            backgroundView,
            context,
            backgroundImage.backgroundImage,
            backgroundImage.backgroundImageSize,
            object : RequestListener<Drawable> {
                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    return false
                }

                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    // Returning true marks the failure as handled, so Glide does not pass it on to
                    // the view's target.
                    return true
                }
            }
        )
    }

    /**
     * Loads a skin image with a placeholder and square corners, trying the local file first and
     * then the authenticated download URL.
     */
    fun showSkinPic(
        imageView: ImageView,
        context: Context,
        fileHash: String,
        imageSize: Long,
        requestListener: RequestListener<Drawable>?
    ) {
        val cornerTransformation = GranularRoundedCorners(0f, 0f, 0f, 0f)
        val localFile = File(fileHash)
        if (localFile.exists()) {
            val requestManager = Glide.with(context)
            // Local files bypass the memory cache but may use every disk cache level.
            requestManager.load(localFile)
                .skipMemoryCache(true)
                .diskCacheStrategy(
                    DiskCacheStrategy.ALL
                ).placeholder(R.drawable.iv_skin_place_holder)
                .transform(
                    cornerTransformation
                ).timeout(3 * 60 * 1000).into(imageView)
        } else {
            if (ServiceLocator.accountManager().isLoggedIn) {
                val url =
                    EldarenFileServiceRepository.buildDownloadUrl(fileHash, imageSize)
                val glideUrl = GlideUrl(
                    URL(url),
                    Headers { mapOf("auth" to ServiceLocator.accountManager().account.info().authToken) }
                )
                val requestManager =
                    Glide.with(context)
                // requestListener is attached only on this remote path; the local branch above
                // ignores it.
                requestManager.load(glideUrl).placeholder(R.drawable.iv_skin_place_holder)
                    .transform(
                        cornerTransformation
                    ).addListener(requestListener).timeout(3 * 60 * 1000).into(imageView)
            }
        }
    }
}
