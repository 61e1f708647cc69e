package features

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.evernote.util.Base64Codec
import com.google.gson.Gson
import com.obnevio.eldaren.R

/** Collection item helpers: the default cover image and the ENML footer that records saved item ids. */
object KollectorFeatures {

    /** Shows the default cover in [imageView], replacing any load still pending on it. */
    @JvmStatic
    fun showDefaultImage(imageView: ImageView, context: Context) {
        Glide.with(context).load(R.drawable.default_gray_img_radius_4_dp).into(imageView)
    }

    /**
     * A hidden <var> holding [checkedMap] as Base64 JSON; NoteSyncManager.parseEnmlParts finds it by
     * its keys and cuts the 27 characters of the opening tag and the 6 of the closing one.
     */
    @JvmStatic
    fun buildFooter(checkedMap: Map<String, List<String>>): String =
        "<var style=\"display:none;\">" + Base64Codec.encodeBase64(Gson().toJson(checkedMap)) + "</var>"
}
