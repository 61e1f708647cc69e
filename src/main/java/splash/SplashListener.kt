package splash

import android.graphics.Bitmap

/** The launch screen: shows the splash picture the splash presenter loaded. */
interface SplashListener {
    fun showSplashBitmap(bitmap: Bitmap)
}
