package ui

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.obnevio.eldaren.R

/** Collection cards: what an item shows when it has no image of its own. */
object EldarenCoverUtils {
    /** Shows the default grey cover in [imageView]. */
    @JvmStatic
    fun showDefaultCover(imageView: ImageView, context: Context) {
        imageView.visibility = View.VISIBLE
        imageView.setImageResource(R.drawable.default_gray_img_radius_4_dp)
    }
}
