package com.evernote.android.ce.formdialogrequest

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.evernote.android.ce.event.FormDialogRequest
import com.evernote.android.ce.event.FormDialogResponse
import com.obnevio.eldaren.R

/**
 * Shows the form dialog the page asked for (extra "EXTRA_FORM_DIALOG_REQUEST"): its title, a labelled
 * text field for each of its fields and its buttons (the first three, as the dialog's positive,
 * negative and neutral buttons; OK when it names none). A pressed button comes back as
 * "EXTRA_FORM_DIALOG_RESPONSE" with the fields' texts; a dismissed dialog as a cancelled result whose
 * response names no button.
 */
class FormDialogRequestActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val request = intent.getSerializableExtra("EXTRA_FORM_DIALOG_REQUEST") as? FormDialogRequest ?: FormDialogRequest()
        val pad = (resources.displayMetrics.density * 20).toInt()
        val form = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(pad, pad / 2, pad, 0)
        }
        val inputs = request.fields.orEmpty().map { field ->
            val row = layoutInflater.inflate(R.layout.form_dialog_field, form, false)
            row.findViewById<TextView>(R.id.form_dialog_field_label).text = field.label
            form.addView(row)
            field.id to row.findViewById<EditText>(R.id.form_dialog_field_value).apply {
                hint = field.placeholder
                setText(field.value)
            }
        }
        fun answer(resultCode: Int, buttonId: String?) {
            val values = inputs.filter { it.first != null }.associate { (id, input) -> id!! to input.text.toString() }
            setResult(resultCode, Intent().putExtra("EXTRA_FORM_DIALOG_RESPONSE", FormDialogResponse(request.dialogId, buttonId, values)))
            finish()
        }
        val builder = AlertDialog.Builder(this)
                .setTitle(request.title)
                .setView(form)
                .setOnCancelListener { answer(Activity.RESULT_CANCELED, null) }
        val buttons = request.buttons.orEmpty()
        if (buttons.isEmpty()) builder.setPositiveButton(android.R.string.ok) { _, _ -> answer(Activity.RESULT_OK, null) }
        buttons.getOrNull(0)?.let { b -> builder.setPositiveButton(b.label) { _, _ -> answer(Activity.RESULT_OK, b.id) } }
        buttons.getOrNull(1)?.let { b -> builder.setNegativeButton(b.label) { _, _ -> answer(Activity.RESULT_OK, b.id) } }
        buttons.getOrNull(2)?.let { b -> builder.setNeutralButton(b.label) { _, _ -> answer(Activity.RESULT_OK, b.id) } }
        builder.show()
    }
}
