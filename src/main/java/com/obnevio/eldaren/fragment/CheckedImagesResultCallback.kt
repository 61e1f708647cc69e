/*
 * Handles the image picker's result for the quick note detail screen by passing the checked
 * AlbumFile list to the fragment's attachFiles.
 */
package com.obnevio.eldaren.fragment

import android.app.Activity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import com.obnevio.album.bean.AlbumFile

internal class CheckedImagesResultCallback(
    private val fragment: QuickNoteDetailFragment
) : ActivityResultCallback<ActivityResult> {

    override fun onActivityResult(activityResult: ActivityResult) {
        val data = activityResult.data
        // A cancelled result, or one without an intent, ends here and nothing is attached.
        if (activityResult.resultCode != Activity.RESULT_OK || data == null) return
        val checkedImages: List<AlbumFile>? = data.getParcelableArrayListExtra("EXTRA_CHECKED_IMAGES")
        checkedImages?.let { fragment.attachFiles(checkedImages) }
    }

}
