/*
 * Lets the user edit a short personal text, pre-filled from the "own_words" intent extra and
 * capped at 100 characters. Tapping finish hands the text to submitOwnWords, which either returns
 * empty text at once or posts it to a server check. handleCheckResponse then shows an error on the
 * input layout, returns the text as the activity result, or shows a retry toast. ownWords is the
 * shared state: set in onCreate, overwritten at submit, and read when the result Intent is built.
 */
package com.obnevio.discoveryinxiang

import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import com.evernote.Evernote
import com.evernote.ui.EvernoteActivity
import com.evernote.ui.helper.ScreenUtils
import com.evernote.util.ServiceLocator
import com.evernote.util.KeyboardUtils
import com.evernote.util.ToastUtils
import com.obnevio.discoveryinxiang.util.LoadingDialogHelper
import com.obnevio.eldaren.R
import network.HttpClient
import org.json.JSONObject

class EverHubOwnWordsEditActivity : EvernoteActivity() {
    /**
     * Each of these getters calls findViewById on every access, and the !! throws if the id is
     * absent, so they can only be used after setContentView.
     */
    private val et_content get() = findViewById<android.widget.EditText>(R.id.et_content)!!
    private val input get() = findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.input)!!
    private val tv_finish get() = findViewById<android.widget.TextView>(R.id.tv_finish)!!
    private val tv_cancel get() = findViewById<android.widget.TextView>(R.id.tv_cancel)!!

    companion object {

        const val DEFAULT_INT = 0

    }

    /**
     * Holds the text that goes back in the result; it is overwritten at submit so the response
     * handler returns exactly what was sent.
     */
    private var ownWords: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ever_hub_own_words_edit)
        intent?.apply {
            ownWords = getStringExtra("own_words")
            et_content.setText(ownWords)
        }
        // Puts the cursor after the pre-filled text, or at 0 when the extra is missing.
        et_content.setSelection(ownWords?.length ?: 0)
        KeyboardUtils.showKeyboardDelayed(et_content, 100)
        // The counter maximum only drives the displayed count; the LengthFilter below is what
        // stops typed or pasted text past 100 characters.
        input.counterMaxLength = 100
        et_content.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(100))
        et_content.maxEms = 100
        // Needed so that input.error can later display the rejection message.
        input.isErrorEnabled = true  //设置出现错误提示

        // 点击完成，保存信息
        tv_finish.setOnClickListener {
            submitOwnWords(et_content.text?.toString())
        }
        // 点击关闭按钮，直接退出
        tv_cancel.setOnClickListener {
            finishAfterTransition()
        }
    }

    // Empty text is returned directly; otherwise it is checked by the server before being returned.
    private fun submitOwnWords(text: String?) {
        // Stored before the request so that handleCheckResponse can return it.
        ownWords = text
        if (text.isNullOrEmpty()) {
            setResult(RESULT_OK, Intent().putExtra("own_words", ownWords))
            finish()
        } else if (text.length <= 100) {
            // When offline, only a toast is shown: no request is sent and the screen stays open.
            if (ScreenUtils.isNetworkUnreachable(Evernote.getAppContext())) {
                ToastUtils.show(R.string.net_error_retry_later)
            } else {
                // The dialog is dismissed as the first step of handleCheckResponse.
                LoadingDialogHelper.show(this, R.string.ever_hub_saving, true, false, null)
                val request = HttpClient.getInstance().post()
                request.url(ServiceLocator.accountManager().account.info().serviceUrl + "/third/discovery/client/restful/public/share/blog-note/check")
                request.addHeader("auth", ServiceLocator.accountManager().account.authToken)
                request.addParam("shareComment", text)
                request.enqueue { response -> handleCheckResponse(response) }
            }
        }
    }

    // Handles the server's verdict on the submitted text.
    private fun handleCheckResponse(response: String) {
        LoadingDialogHelper.dismiss()
        // optJSONObject yields null when "commonResponse" is absent, so commonCode is null and the
        // else branch runs.
        val commonCode = JSONObject(response).optJSONObject("commonResponse")?.optString("commonCode")
        when (commonCode) {
            "AUDIT_STATUS_REJECTED" -> {
                input.error = getString(R.string.has_sensitive_words)
            }
            "SUCCESS" -> {
                setResult(RESULT_OK, Intent().putExtra("own_words", ownWords))
                finish()
            }
            else -> {
                // Clears any earlier rejection message, so only the toast reports the failure.
                input.error = null
                ToastUtils.show(R.string.net_error_retry_later)
            }
        }
    }

}
