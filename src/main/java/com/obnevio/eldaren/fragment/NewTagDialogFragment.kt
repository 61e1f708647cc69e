/*
 * Shows a bottom-anchored dialog for typing a label name, titled for a new label, a new child
 * label or a rename according to an operation code read from its arguments. newInstance stores
 * that code, onCreate sets the style, and onViewCreated sizes the window, fills the field and
 * wires the buttons. Once the dialog shows, the field gets focus and the keyboard. Cancel and
 * outside taps only dismiss, and the confirm button is handed to a separate listener class that
 * receives this fragment.
 */
package com.obnevio.eldaren.fragment

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.InputFilter
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import com.obnevio.eldaren.R

class NewTagDialogFragment : DialogFragment() {
    /**
     * Each getter looks its view up again on every access, so it throws before the view exists or
     * after it is destroyed, and the non-null assertion throws if the layout lacks the id.
     */
    private val tv_name get() = requireView().findViewById<android.widget.TextView>(R.id.tv_name)!!
    private val et_label_name get() = requireView().findViewById<android.widget.EditText>(R.id.et_label_name)!!
    private val iv_clear get() = requireView().findViewById<View>(R.id.iv_clear)!!
    private val tv_cancel get() = requireView().findViewById<View>(R.id.tv_cancel)!!
    private val btn_confirm get() = requireView().findViewById<View>(R.id.btn_confirm)!!

    /**
     * Receives the original node name, the edited text and the operation code; as a plain field it
     * is not restored along with the arguments.
     */
    var resultListener: ((String, String, Int) -> Unit)? = null

    /**
     * Resolved once, so it stays null if first read while the fragment is detached.
     */
    private val inputMethodManager: InputMethodManager? by lazy {
        activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    }

    /**
     * Null when there are no arguments and 0 when the key is missing; both fall through to the
     * rename title below.
     */
    internal val operateKey: Int? by lazy { arguments?.getInt(OPERATE_KEY) }

    private val emojiKey: String? by lazy { arguments?.getString(EMOJI_KEY, "") }

    private val nodeName: String by lazy { arguments?.getString(NODE_NAME_KEY, "") ?: "" }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        isCancelable = true

        // Runs in onCreate because the style must be set before the dialog is built.
        setStyle(STYLE_NO_TITLE, R.style.new_label_dialog_style)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_fragment_new_label, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Show the dialog as a full-width sheet anchored to the bottom of the screen
        dialog?.let {
            it.window?.apply {
                decorView.setPadding(0, 0, 0, 0)
                // Reassigning attributes is what applies the edited params to the window; zero
                // decor padding lets MATCH_PARENT reach the screen edges.
                val layoutParams = attributes
                layoutParams.gravity = Gravity.BOTTOM
                layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT
                layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT
                attributes = layoutParams
            }
        }

        tv_name.text = when (operateKey) {
            NEW_LABEL_KEY -> getString(R.string.eldaren_new_label_text)
            NEW_CHILD_LABEL_KEY -> getString(R.string.eldaren_new_child_label_text)
            else -> getString(R.string.eldaren_rename_label_text)
        }

        val labelName = "$emojiKey$nodeName"
        et_label_name.setText(labelName)
        et_label_name.setSelection(labelName.length)
        // Installed after setText, so it caps later typing at 20 characters but does not shorten
        // the prefilled name.
        et_label_name.filters = arrayOf(InputFilter.LengthFilter(20))

        iv_clear.setOnClickListener(ClearTagNameClickListener())
        tv_cancel.setOnClickListener(ClearNameClickListener())
        // The top-level listener checks the name before handing it on.
        btn_confirm.setOnClickListener(com.obnevio.eldaren.fragment.NewTagConfirmClickListener(this))
        dialog?.setOnShowListener(TagDialogShowListener())
    }

    internal fun focusAndShowKeyboard(view: View) {
        view.isFocusableInTouchMode = true
        view.isFocusable = true
        view.requestFocus()
        // SHOW_IMPLICIT is only a request, and nothing is shown when the manager is null.
        inputMethodManager?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    inner class ClearTagNameClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            et_label_name.setText("")
        }
    }

    inner class NewTagConfirmClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            // Falls back to the new-label code when no code was passed, then closes the dialog.
            resultListener?.invoke(nodeName, et_label_name.text.toString(), operateKey ?: NEW_LABEL_KEY)
            dismiss()
        }
    }

    inner class TagDialogShowListener : DialogInterface.OnShowListener {
        override fun onShow(dialog: DialogInterface?) {
            focusAndShowKeyboard(et_label_name)
        }
    }

    inner class ClearNameClickListener : View.OnClickListener {
        /**
         * Closes without calling resultListener, like a back press or outside tap.
         */
        override fun onClick(v: View?) {
            dismiss()
        }
    }

    companion object {
        private const val OPERATE_KEY = "OPERATE_KEY"
        private const val EMOJI_KEY = "EMOJI_KEY"
        private const val NODE_NAME_KEY = "NODE_NAME_KEY"
        /**
         * Operation codes stored under OPERATE_KEY; a rename has no code of its own.
         */
        private const val NEW_LABEL_KEY = 100
        private const val NEW_CHILD_LABEL_KEY = 101

        // true opens the dialog for a child label, false for a top-level label
        @JvmStatic
        fun newInstance(isNew: Boolean): NewTagDialogFragment {
            return NewTagDialogFragment().apply {
                arguments = Bundle().also {
                    it.putInt(OPERATE_KEY, if (isNew) NEW_CHILD_LABEL_KEY else NEW_LABEL_KEY)
                }
            }
        }
    }
}
