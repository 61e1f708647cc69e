/*
 * A bottom-anchored input dialog base: onCreate sets the shared layout and a full-width,
 * content-height window, then calls bindViews. bindViews fills the title, buttons, hint and
 * optional starting text from the abstract properties a subclass supplies. The view fields are
 * lazy lookups, so each one resolves on first use, after setContentView has run. Pressing insert
 * hands the current text to the subclass's onInsert, cancel dismisses, and the action button calls
 * the overridable onActionClick. The editor dispatcher passed in is only stored and exposed to
 * subclasses.
 */
package com.obnevio.supernote.views

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.CallSuper
import androidx.annotation.StringRes
import com.obnevio.eldaren.R
import com.obnevio.note.composer.richtext.command.CeCommandDispatcher

abstract class BaseInputDialog(context: Context, private val mEditor: CeCommandDispatcher?) :
    Dialog(context, R.style.SuperNoteFontStyleBottomDialog) {

    protected val editor: CeCommandDispatcher?
        get() = mEditor

    private val cancel: TextView by lazy { findViewById<TextView>(R.id.cancel) }
    private val insert: TextView by lazy { findViewById<TextView>(R.id.insert) }
    private val edtInsert: EditText by lazy { findViewById<EditText>(R.id.edt_insert) }

    protected val editText: EditText
        get() = edtInsert
    private val tvTitle: TextView by lazy { findViewById<TextView>(R.id.tv_title) }
    private val tvSecondaryTitle: TextView by lazy { findViewById<TextView>(R.id.tv_secondary_title) }
    protected val guideView: TextView by lazy { findViewById<TextView>(R.id.tv_guide) }
    private val rlSecondaryTitle: RelativeLayout by lazy { findViewById<RelativeLayout>(R.id.rl_secondary_title) }
    protected val actionView: TextView by lazy { findViewById<TextView>(R.id.tv_action) }

    /**
     * Subclasses that override this must call super, which binds the texts, listeners and focus.
     * It runs once, from onCreate, after the layout is set.
     */
    @CallSuper
    protected open fun bindViews() {
        tvTitle.setText(titleRes)
        cancel.setText(cancelText)
        insert.setText(insertText)
        editText.setHint(hintRes)
        defaultText?.let {
            editText.setText(it)
            // Puts the cursor after the default text. For example, a 5-character default leaves
            // the cursor at index 5.
            editText.setSelection(it.length)
        }
        // The secondary title row shows only when the subclass enables it and also supplies a
        // resource other than -1. Otherwise it is removed from the layout with GONE.
        if (hasSecondaryTitle() && secondaryTitleRes != -1) {
            rlSecondaryTitle.setVisibility(View.VISIBLE)
            tvSecondaryTitle.setText(secondaryTitleRes)
        } else {
            rlSecondaryTitle.setVisibility(View.GONE)
        }
        // The action button is visible only for InsertVideoDialog instances. For every other
        // subclass it is hidden, even though the listener below is still attached.
        actionView.setVisibility(if (this is InsertVideoDialog) View.VISIBLE else View.GONE)
        actionView.setOnClickListener {
            onActionClick()
        }
        cancel.setOnClickListener { dismiss() }
        insert.setOnClickListener {
            onInsert(editText.getText().toString())
        }

        // Focus and the soft keyboard are requested 200 ms later through the view's message queue,
        // not directly inside onCreate.
        editText.postDelayed({
            editText.requestFocus()
            val imm = editText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(editText, 0)
        }, 200)
    }

    open fun onActionClick() {
    }

    @get:StringRes
    abstract val cancelText: Int

    @get:StringRes
    abstract val insertText: Int

    @get:StringRes
    abstract val secondaryTitleRes: Int

    abstract val defaultText: String?

    @get:StringRes
    abstract val titleRes: Int

    @get:StringRes
    abstract val hintRes: Int

    abstract fun onInsert(text: String)

    abstract fun hasSecondaryTitle(): Boolean

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_base_input)
        window?.setGravity(Gravity.BOTTOM)
        window?.setWindowAnimations(R.style.BottomDialog_Animation)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        // The attributes are read, changed and assigned back so the window takes the full width
        // and the content height. If window is null, each step is skipped.
        val lp = window?.attributes
        lp?.width = FrameLayout.LayoutParams.MATCH_PARENT
        lp?.height = FrameLayout.LayoutParams.WRAP_CONTENT
        window?.attributes = lp
        bindViews()
    }
}
