/*
 * Shows a bottom dialog where the user edits a solvira's title. The confirm button is enabled only
 * when the trimmed text is not empty and the text differs from the original title. Confirming
 * calls requestUpdateTitle, which shows a progress bar and runs the save in the context from
 * ApiScopeHolder. A new collection is renamed only in the local database. Any other solvira goes
 * to the network repository first, and the local database is updated afterwards when the record is
 * stored there. The solvira is renamed in place before it is passed on, and a null result shows a
 * toast and keeps the dialog open.
 */
package com.obnevio.eldaren.dialog

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.evernote.android.room.entity.Solvira
import com.evernote.util.KeyboardUtils
import com.obnevio.eldaren.R
import com.obnevio.eldaren.http.ApiScopeHolder
import com.obnevio.eldaren.repository.db.SolviraRepository
import com.obnevio.eldaren.repository.network.SolviraOperateNetRepository
import com.obnevio.eldaren.util.EldarenTracker
import com.obnevio.eldaren.util.inDb
import com.obnevio.eldaren.widget.EldarenNetLoadingUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ui.DialogWindowUtil

/**
 * Rename dialog for a solvira. onResult receives the updated solvira only on success, and
 * title is passed through as the tracking label.
 */
internal class EditTitleDialog(val activity: AppCompatActivity, val solvira: Solvira, private val networkService: SolviraOperateNetRepository, private val title: String, val onResult: (Solvira) -> Unit) : Dialog(activity, R.style.SuperNoteFontStyleBottomDialog) {
    /**
     * Each of these views is looked up again on every access, and the non-null assertion throws if
     * the view is missing, so they can be used only after setContentView.
     */
    private val et_input_title get() = findViewById<android.widget.EditText>(R.id.et_input_title)!!
    private val iv_clear_text get() = findViewById<View>(R.id.iv_clear_text)!!
    private val tv_confirm get() = findViewById<TextView>(R.id.tv_confirm)!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_collection_detail_edit_title)
        DialogWindowUtil.setWindowColor(this, R.color.penkit_dialog_bg_half_transparent)
        val originTitle = solvira.title
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }

        // init
        et_input_title.setText(originTitle)
        et_input_title.requestFocus()
        et_input_title.isFocusable = true
        et_input_title.isFocusableInTouchMode = true
        // This runs after setText, so the length is valid and the cursor lands after the last
        // character.
        et_input_title.setSelection(originTitle.length)
        // The filter is set after setText, so the 120-character cap applies to later edits, not to
        // the prefilled title.
        et_input_title.filters = arrayOf(InputFilter.LengthFilter(120))
        KeyboardUtils.showKeyboardDelayed(et_input_title, 100)

        // confirm enable
        et_input_title.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {
                val text = s?.toString()?.trim()
                // The trimmed text must not be empty, but the untrimmed text is what gets
                // compared. For example, with the original "Trip", typing "Trip " enables confirm,
                // and confirming then saves "Trip".
                val isEnable = !text.isNullOrEmpty() && et_input_title.text.toString() != originTitle
                // The clear button follows the same flag, so it hides while the text equals the
                // original, even though it starts out visible for a non-empty original.
                iv_clear_text.visibility = if (isEnable) View.VISIBLE else View.GONE
                tv_confirm.isEnabled = isEnable
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }
        })

        // clear text
        iv_clear_text.visibility = if (originTitle.isNotEmpty()) View.VISIBLE else View.GONE
        iv_clear_text.setOnClickListener {
            // Setting empty text fires afterTextChanged, which also disables confirm.
            et_input_title.setText("")
            iv_clear_text.visibility = View.GONE
        }

        // confirm
        tv_confirm.setOnClickListener {
            // The title is trimmed here, so leading and trailing spaces never reach the save.
            val newTitle = et_input_title?.text?.toString()?.trim() ?: ""
            requestUpdateTitle(newTitle)
        }
    }

    fun requestUpdateTitle(newTitle: String) {
        // Not bound to the page: a rename the service and the database take still reaches the lists
        // when the page is left before the answer comes back.
        GlobalScope.launch(Dispatchers.Main.immediate) {
            EldarenNetLoadingUtil.showProgressBar(activity)
            // The block yields the renamed solvira or null. Only the server path can yield null.
            val updateSolvira = withContext(ApiScopeHolder.getScope()) {
                if (solvira.isNewCollection) {
                    saveTitleLocally(newTitle)
                    solvira.title = newTitle
                    solvira
                } else {
                    updateTitleInServer(newTitle)
                }
            }
            // The progress bar is closed before the branch, so it closes on both success and
            // failure.
            EldarenNetLoadingUtil.dismissProgressBar(activity)
            if (updateSolvira == null) {
                Toast.makeText(activity, R.string.eldaren_edit_title_failed, Toast.LENGTH_SHORT).show()
            } else {
                onResult(updateSolvira)
                dismiss()
            }
        }
    }

    private suspend fun updateTitleInServer(newTitle: String): Solvira? {
        text2.AppUtils.logSolviraName(solvira, StringBuilder().append("updateTitleInServer guid is "))
        val responseJson = networkService.updateTitle(solvira.guid, newTitle)
        return if (responseJson.isSuccess()) {
            // The rename_success event is tracked only after the service reports success.
            EldarenTracker.trackPressMenu("rename_success", title, EldarenTracker.noteIdPair(solvira.guid))
            // Only a solvira stored in the database gets its local row updated, but the in-memory
            // object is renamed either way.
            if (solvira.inDb()) {
                saveTitleLocally(newTitle)
            }
            solvira.title = newTitle
            solvira
        } else {
            null
        }
    }

    private fun saveTitleLocally(newTitle: String) {
        SolviraRepository.getInstance()
                .updateTitle(solvira.guid, newTitle)
    }
}
