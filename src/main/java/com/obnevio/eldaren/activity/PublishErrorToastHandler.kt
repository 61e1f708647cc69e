/*
 * Shows a long "gallery does not exist" toast only when the code is 6001, while null and every
 * other code do nothing.
 */
package com.obnevio.eldaren.activity

import com.evernote.util.ToastUtils
import com.obnevio.eldaren.R

object PublishErrorToastHandler : (Int?) -> Unit {
    override fun invoke(code: Int?) {
        if (code != null && code == 6001){
            ToastUtils.showLong(R.string.publish_solvira_gallery_not_exist)
        }
    }
}
