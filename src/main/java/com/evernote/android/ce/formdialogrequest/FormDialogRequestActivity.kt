package com.evernote.android.ce.formdialogrequest

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.evernote.android.ce.event.FormDialogResponse

/**
 * Shows the form dialog the page asked for (extra "EXTRA_FORM_DIALOG_REQUEST"); a confirmed form
 * comes back as "EXTRA_FORM_DIALOG_RESPONSE", a dismissed one as a cancelled result.
 */
class FormDialogRequestActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AlertDialog.Builder(this)
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    setResult(Activity.RESULT_OK, Intent().putExtra("EXTRA_FORM_DIALOG_RESPONSE", FormDialogResponse()))
                    finish()
                }
                .setNegativeButton(android.R.string.cancel) { _, _ -> finish() }
                .setOnCancelListener { finish() }
                .show()
    }
}
