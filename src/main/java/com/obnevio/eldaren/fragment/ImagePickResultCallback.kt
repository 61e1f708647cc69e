/*
 * Handles the album picker result for the main fragment. On RESULT_OK it reads the checked
 * AlbumFile list and logs the first path. It then passes a non-empty list to the delegate's
 * selectImages and stores the returned items in checkData.
 */
package com.obnevio.eldaren.fragment

import android.app.Activity
import android.util.Log
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import com.obnevio.album.bean.AlbumFile

internal class ImagePickResultCallback(
    private val fragment: EldarenMainFragment
) : ActivityResultCallback<ActivityResult> {

    override fun onActivityResult(activityResult: ActivityResult) {
        val data = activityResult.data
        // A missing intent does not return early here; it only yields a null list, and the log
        // then prints "null".
        if (activityResult.resultCode != Activity.RESULT_OK) return
        val checkedImages: List<AlbumFile>? = data?.getParcelableArrayListExtra("EXTRA_CHECKED_IMAGES")
        Log.e("EldarenMainFragment_", checkedImages?.firstOrNull()?.path.toString())
        checkedImages?.let {
            // An empty selection skips preparation. checkData is replaced with a fresh copy of
            // whatever selectImages returns.
            if (checkedImages.isNotEmpty()) {
                fragment.delegate.selectImages(checkedImages) {
                    fragment.checkData = ArrayList(it)
                }
            }
        }
    }

}
