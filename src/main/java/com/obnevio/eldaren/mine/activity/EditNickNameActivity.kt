/*
 * Edits the user's nickname. The field is pre-filled from an intent extra, and Save sends the text
 * to UserViewModel.updateProfile while a progress bar is shown. The upload state LiveData decides
 * the outcome: 2 returns RESULT_OK and closes, 3 or 5 shows an error toast, and any other value
 * only hides the progress bar. Back closes the screen without setting a result.
 */
package com.obnevio.eldaren.mine.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.viewModels
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.util.ActionBarUtils
import com.evernote.util.ToastUtils
import com.obnevio.eldaren.R
import com.obnevio.eldaren.mine.viewmodel.UserViewModel
import com.obnevio.eldaren.widget.EldarenNetLoadingUtil

class EditNickNameActivity : EvernoteFragmentActivity() {
    /**
     * Each of these getters calls findViewById on every access. The !! throws if the layout lacks
     * the view.
     */
    private val iv_back get() = findViewById<android.widget.ImageView>(R.id.iv_back)!!
    private val et_nickname get() = findViewById<android.widget.EditText>(R.id.et_nickname)!!
    private val iv_clear get() = findViewById<android.widget.ImageView>(R.id.iv_clear)!!
    private val btn_save get() = findViewById<android.view.View>(R.id.btn_save)!!

    private val viewModel: UserViewModel by viewModels()
    /**
     * Used only to pre-fill the field.
     */
    private var userName: String = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_edit_nick_name
    }

    override fun isPinLockable() = false

    override fun setStatusBarGrayBg() {
        ActionBarUtils.applyWindowColors(this, resources.getColor(R.color.eldaren_main_bg))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Applies the same window color as setStatusBarGrayBg.
        ActionBarUtils.applyWindowColors(this, resources.getColor(R.color.eldaren_main_bg))

        // A missing or empty name leaves the field blank. Click and state listeners are still
        // attached.
        userName = intent.getStringExtra("extra_user_name") ?: ""
        if (userName.isNotEmpty()) {
            et_nickname.setText(userName)
        }
        et_nickname.requestFocus()

        iv_clear.setOnClickListener {
            et_nickname.setText("")
        }

        btn_save.setOnClickListener {
            // Only an empty field is rejected. A name of just spaces, such as "  ", passes this
            // check and is sent.
            if (et_nickname.text.isNullOrEmpty()) {
                ToastUtils.showText(
                    getString(R.string.eldaren_setting_editor_nick_name_empty),
                    Toast.LENGTH_LONG
                )
            } else {
                EldarenNetLoadingUtil.showProgressBar(this)
                // The text is sent as typed, with no trimming, and null is passed as the first
                // argument.
                viewModel.updateProfile(null, et_nickname.text.toString())
            }
        }

        // 2: saved; 3 and 5: failed
        viewModel.getUploadState().observe(this) {
            // Every branch dismisses the progress bar, so any emitted state ends the spinner shown
            // on Save.
            when (it) {
                2 -> {
                    EldarenNetLoadingUtil.dismissProgressBar(this)
                    // The result Intent carries no data; the caller only learns that the save
                    // succeeded.
                    setResult(Activity.RESULT_OK, Intent())
                    finish()
                }
                3,
                5 -> {
                    EldarenNetLoadingUtil.dismissProgressBar(this)
                    ToastUtils.showWithGravity(
                        R.string.profile_error,
                        Toast.LENGTH_LONG,
                        0
                    )
                }
                else -> {
                    EldarenNetLoadingUtil.dismissProgressBar(this)
                }
            }
        }

        // Finishing here sets no result, so the caller gets the default result.
        iv_back.setOnClickListener {
            finish()
        }

    }

}
