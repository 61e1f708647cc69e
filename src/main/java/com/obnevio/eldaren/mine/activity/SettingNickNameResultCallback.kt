package com.obnevio.eldaren.mine.activity

import android.app.Activity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback

/**
 * A saved nickname (RESULT_OK from EditNickNameActivity) reloads the user info shown on the
 * settings screen.
 */
internal class SettingNickNameResultCallback(private val activity: SettingActivity) :
    ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            activity.userViewModel.getUserExtInfo()
        }
    }
}
