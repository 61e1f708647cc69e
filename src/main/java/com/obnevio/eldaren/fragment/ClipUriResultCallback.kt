/*
 * Forwards a non-null Uri returned by an activity to the main view model's clip event LiveData as
 * a ClipEvent with code 2. A null result is dropped.
 */
package com.obnevio.eldaren.fragment

import android.net.Uri
import androidx.activity.result.ActivityResultCallback
import com.obnevio.eldaren.clip.ClipEvent

/**
 * 返回 Uri 的结果回调对象
 */
internal class ClipUriResultCallback(
    private val fragment: EldarenMainFragment
) : ActivityResultCallback<Uri?> {

    override fun onActivityResult(uri: Uri?) {
        uri?.let {
            fragment.mainViewModel.clipEventLiveData.postValue(ClipEvent(2, uri))
        }
    }

}
