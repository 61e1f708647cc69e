/*
 * Shows a bottom dialog where the user edits a collection's title and description, with confirm
 * enabled only while the trimmed title is non-empty and either field differs from the original.
 * Confirm calls requestUpdateTitleAndDesc, which shows a progress bar and then, off the main
 * thread, either writes a new collection to the local database or sends the edit to the server and
 * updates any stored copy. In both paths the passed-in Solvira is changed in place and handed to
 * the callback before the dialog closes. A null result shows a failure toast and leaves the dialog
 * open.
 */
package com.obnevio.eldaren.dialog

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import com.evernote.android.room.entity.Solvira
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
import text2.AppUtils as SolviraLogHelper
import ui.DialogWindowUtil

/**
 * Bottom dialog for editing a collection's title and description. The callback gets the updated
 * Solvira only after a successful save.
 */
internal class EditTitleAndDescDialog(
    val activity: AppCompatActivity,
    val collection: Solvira,
    private val repository: SolviraOperateNetRepository,
    private val source: String,
    val callback: (solvira: Solvira) -> Unit
) : Dialog(
    activity,
    R.style.SuperNoteFontStyleBottomDialog
) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_collection_detail_edit_info)
        DialogWindowUtil.setWindowColor(this, R.color.penkit_dialog_bg_half_transparent)

        val title = collection.title
        val desc = collection.itemDesc

        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }
        // The text is set before any watcher is attached, so it does not run the enable checks
        // below.
        findViewById<EditText>(R.id.et_input_title).setText(title)
        findViewById<EditText>(R.id.et_input_title).requestFocus()
        findViewById<EditText>(R.id.et_input_title).isFocusable = true
        findViewById<EditText>(R.id.et_input_title).isFocusableInTouchMode = true
        findViewById<EditText>(R.id.et_input_title).setSelection(title.length)
        // Limits later input to 120 characters; the title set above was applied before this filter
        // was in place.
        findViewById<EditText>(R.id.et_input_title).filters =
            arrayOf(InputFilter.LengthFilter(120))
        com.evernote.util.KeyboardUtils.showKeyboardDelayed(findViewById<EditText>(R.id.et_input_title),
            100L)
        findViewById<EditText>(R.id.et_input_title).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(editable: Editable?) {
                // Both fields are compared untrimmed, so trailing spaces alone count as a change:
                // with the original title "Trip", typing "Trip " enables confirm.
                findViewById<ImageView>(R.id.iv_clear_text).isVisible =
                    (!editable?.toString()
                        ?.trim().isNullOrEmpty()) &&
                        (findViewById<EditText>(R.id.et_input_title).text.toString() != title ||
                            findViewById<EditText>(R.id.edit_desc).text.toString() != desc)
                findViewById<TextView>(R.id.tv_confirm).isEnabled =
                    (!editable?.toString()?.trim().isNullOrEmpty()) &&
                        (findViewById<EditText>(R.id.et_input_title).text.toString() != title ||
                            findViewById<EditText>(R.id.edit_desc).text.toString() != desc)
            }
        })
        // Filled after the title watcher is attached but before its own, so neither watcher runs
        // for the initial description; a null description shows as empty.
        findViewById<EditText>(R.id.edit_desc).setText(desc ?: "")
        findViewById<EditText>(R.id.edit_desc).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // This check looks at whether either the title or the description differs from the
            // original.
            override fun afterTextChanged(s: Editable?) {
                // This shadows the outer title and compares against collection.title; unlike the
                // title watcher, it leaves the clear icon alone.
                val title =
                    findViewById<EditText>(R.id.et_input_title).text
                        .toString()
                val isFinishChange = title.trim().isNotEmpty() &&
                    (title != collection.title || findViewById<EditText>(R.id.edit_desc).text.toString() != desc)
                findViewById<TextView>(R.id.tv_confirm).isEnabled = isFinishChange
            }
        })
        // Shown at first whenever the original title is non-empty, even before any edit; after
        // that the title watcher decides.
        findViewById<ImageView>(R.id.iv_clear_text).isVisible = title.isNotEmpty()
        findViewById<ImageView>(R.id.iv_clear_text).setOnClickListener {
            // Clearing the text fires the title watcher, which also disables confirm because the
            // title is now empty.
            findViewById<EditText>(R.id.et_input_title).setText("")
            findViewById<ImageView>(R.id.iv_clear_text).visibility = View.GONE
        }
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            // The title is trimmed before saving, but the description is sent as typed.
            val inputTitle = findViewById<EditText>(R.id.et_input_title)?.text?.toString()?.trim() ?: ""
            val inputDesc = findViewById<EditText>(R.id.edit_desc)?.text?.toString() ?: ""
            requestUpdateTitleAndDesc(inputTitle, inputDesc)
        }
    }

    /**
     * Dispatchers.Main.immediate runs the start of the block at once on the main thread, so the
     * progress bar appears before the save is switched to the context from ApiScopeHolder.
     */
    fun requestUpdateTitleAndDesc(title: String, desc: String) {
        // Not bound to the page: an edit the service and the database take still reaches the lists
        // when the page is left before the answer comes back.
        GlobalScope.launch(Dispatchers.Main.immediate) {
            EldarenNetLoadingUtil.showProgressBar(activity)
            val data: Solvira? = withContext(ApiScopeHolder.getScope()) {
                // A new collection is only written locally, with no server call; this branch never
                // yields null, so it always ends in the callback.
                if (collection.isNewCollection) {
                    updateLocalCollection(title, desc)
                    collection.title = title
                    collection.itemDesc = desc
                    collection
                } else {
                    saveCollectionInServer(title, desc)
                }
            }
            EldarenNetLoadingUtil.dismissProgressBar(activity)
            // Null comes only from a failed server request; the dialog stays open so the user can
            // try again.
            if (data == null) {
                Toast.makeText(activity, R.string.eldaren_edit_title_failed, Toast.LENGTH_SHORT).show()
            } else {
                callback.invoke(data)
                dismiss()
            }
        }
    }

    private fun updateLocalCollection(title: String, desc: String) {
        SolviraRepository.instance.updateTitleAndDesc(collection.guid, title, desc)
    }

    private suspend fun saveCollectionInServer(
        title: String,
        desc: String
    ): Solvira? {
        val builder = StringBuilder().append("saveCollectionInServer guid is ")
        SolviraLogHelper.logSolviraName(collection, builder)
        val result = repository.runSuspendRequest(
            collection.guid,
            title,
            desc = desc
        )
        return if (result.isSuccess()) {
            EldarenTracker.trackPressMenu(
                "rename_success",
                source,
                EldarenTracker.noteIdPair(collection.guid)
            )
            // Only a collection already stored locally gets a database update; otherwise the
            // change is kept in memory only.
            if (collection.inDb()) {
                SolviraRepository.instance.updateTitleAndDesc(collection.guid, title, desc)
            }
            collection.title = title
            collection.itemDesc = desc
            collection
        } else {
            null
        }
    }
}
