package com.obnevio.supernote.views

import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import com.evernote.android.ce.event.EditTableColumnTitleEvent
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * Edits the title of a smart table column: each change is sent to the editor at once, and the
 * sheet closes on done or when it is swiped away.
 */
class SmartTableFormatDialog(
    context: Context,
    val formattingBar: FormattingBarView.CeCommandDispatcher?,
    val columnTitleEvent: EditTableColumnTitleEvent
) : BottomSheetDialog(context) {

    /** Height of the keyboard as last measured; 0 or less when it is down. */
    var keyboardHeight = 0

    var isShowKeyboard = false

    /** Holds the column title editor. */
    var cellEditLayout: FrameLayout? = null

    lateinit var tableCellEditText: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tableCellEditText = EditText(context).apply {
            imeOptions = EditorInfo.IME_ACTION_DONE
            setSingleLine()
            addTextChangedListener(TableCellTextWatcher(this@SmartTableFormatDialog))
            setOnEditorActionListener(EditorDoneActionListener(this@SmartTableFormatDialog))
        }
        val layout = FrameLayout(context)
        layout.addView(
            tableCellEditText,
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        )
        cellEditLayout = layout
        setContentView(layout)
        behavior.addBottomSheetCallback(BottomSheetDismissCallback(this))
        window?.decorView?.viewTreeObserver?.addOnGlobalLayoutListener(KeyboardVisibilityListener(this))
    }

    override fun onStart() {
        super.onStart()
        tableCellEditText.requestFocus()
        tableCellEditText.post(SoftInputShowRunnable(this))
    }

    /** Puts the cursor after the title once the keyboard is asked for. */
    fun onSoftInputShown() {
        tableCellEditText.setSelection(tableCellEditText.text.length)
    }
}
