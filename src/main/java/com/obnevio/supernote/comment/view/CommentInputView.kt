/*
 * A comment composer made of an edit field, an add-mention trigger, a horizontal list of chosen
 * mentions and a send button. Each constructor inflates the same layout, wires the mention list
 * and registers the view as the field's focus listener. The host passes in callbacks for adding
 * and deleting mentions, sending, leaving edit mode and text changes, and pushes the current
 * mentions through setAtMentions. The send button's enabled state is recomputed after each mention
 * update and, once a text listener is set, after each text change.
 */
package com.obnevio.supernote.comment.view

import android.content.Context
import android.graphics.Rect
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.util.ToastUtils
import com.obnevio.eldaren.R
import com.obnevio.supernote.comment.domain.entity.AttentionJalsaVan
import kotlinx.coroutines.delay
import logging.Logger2 as Logger

class CommentInputView : LinearLayout, View.OnFocusChangeListener {
    /**
     * Lazy lookups resolve on first access; in every constructor that comes after inflate, so the
     * inflated children are found.
     */
    val commentLabel by lazy {
        findViewById<EditText>(R.id.comment_label)
    }
    private val attentionTextView by lazy {
        findViewById<TextView>(R.id.comment_input_attention)
    }
    private val attentionDrawable by lazy {
        findViewById<View>(R.id.comment_input_attention_drawable)
    }
    private val commentSendBtn by lazy {
        findViewById<TextView>(R.id.comment_input_send)
    }
    private val mentionList by lazy {
        findViewById<RecyclerView>(R.id.mentions_list)
    }
    private val mentionAdapter by lazy {
        MentionAdapter()
    }
    /**
     * Defaults to a no-op, so losing focus before setExitEditCallBack is called does nothing.
     */
    private var exitEditCallback: () -> Unit = {}

    constructor(context: Context?) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.view_input_comment, this, true)
        // Setting a listener makes the mask clickable, so it takes taps itself; the handler only
        // logs.
        findViewById<View>(R.id.input_mask).setOnClickListener {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "\u3010CommentInputView\u3011\u3010init\u3011: mask click")
            }
        }
        // Here mentionList is the RecyclerView, not the adapter's list of members.
        mentionList.adapter = mentionAdapter
        mentionList.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        commentLabel.onFocusChangeListener = this
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_input_comment, this, true)
        findViewById<View>(R.id.input_mask).setOnClickListener {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "\u3010CommentInputView\u3011\u3010init\u3011: mask click")
            }
        }
        mentionList.adapter = mentionAdapter
        mentionList.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        commentLabel.onFocusChangeListener = this
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        LayoutInflater.from(context).inflate(R.layout.view_input_comment, this, true)
        findViewById<View>(R.id.input_mask).setOnClickListener {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "\u3010CommentInputView\u3011\u3010init\u3011: mask click")
            }
        }
        mentionList.adapter = mentionAdapter
        mentionList.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        commentLabel.onFocusChangeListener = this
    }

    /**
     * Enabled when either part has content. For example, "  " with no mentions gives disabled, and
     * empty text with one mention gives enabled.
     */
    private fun updateSendState() {
        commentSendBtn.isEnabled = commentLabel.text.trim().isNotEmpty() ||
            mentionAdapter.mentionList.isNotEmpty()
    }

    /**
     * Must run in a coroutine. It focuses the field, waits 200 ms, then asks the input method to
     * show the keyboard implicitly.
     */
    suspend fun requestLabelFocus() {
        commentLabel.requestFocus()
        delay(200)
        val inputManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.showSoftInput(commentLabel, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * The early return skips setText when nothing changes, which keeps text watchers quiet and the
     * cursor in place. Null never equals the field's string, so null clears the field and puts the
     * cursor at 0.
     */
    fun setLabelText(text: String?) {
        if (commentLabel.text.toString() == text) {
            return
        }
        commentLabel.setText(text)
        commentLabel.setSelection(text?.length ?: 0)
    }

    /** Empties the edit field. */
    fun clearInput() {
        setLabelText(null)
    }

    /**
     * Losing focus on the field is treated as leaving edit mode.
     */
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (!hasFocus) {
            exitEditCallback()
        }
    }

    /**
     * Focus requests on the container go straight to the edit field.
     */
    override fun requestFocus(direction: Int, previouslyFocusedRect: Rect?): Boolean {
        return commentLabel.requestFocus(direction, previouslyFocusedRect)
    }

    /**
     * The label and its icon run the same block; calling this again replaces both listeners.
     */
    fun setAddAttentionCallBack(block: () -> Unit) {
        attentionTextView.setOnClickListener {
            block()
        }
        attentionDrawable.setOnClickListener {
            block()
        }
    }

    /**
     * Null counts as no mentions; the whole list is redrawn, then the send state is recomputed.
     */
    fun setAtMentions(mentions: List<AttentionJalsaVan>?) {
        mentionAdapter.mentionList = mentions ?: emptyList()
        mentionAdapter.notifyDataSetChanged()
        updateSendState()
    }

    /**
     * Stored on the adapter, which uses it for each row's delete button.
     */
    fun setDeleteMentionCallBack(block: (AttentionJalsaVan) -> Unit) {
        mentionAdapter.deleteBlock = block
    }

    fun setExitEditCallBack(block: () -> Unit) {
        exitEditCallback = block
    }

    /**
     * The limit counts raw characters, spaces included: 300 sends, while 301 shows the limit toast
     * and skips the block.
     */
    fun setSendCommentCallBack(block: () -> Unit) {
        commentSendBtn.setOnClickListener {
            if (commentLabel.text.length > 300) {
                ToastUtils.showLong(R.string.comment_error_input_limit)
            } else {
                block()
            }
        }
    }

    /**
     * Each call adds a new watcher and keeps the earlier ones. The send state is updated before
     * the caller's callback runs.
     */
    fun setTextChangeListener(afterTextChanged: (Editable) -> Unit = { }) {
        commentLabel.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                updateSendState()
                afterTextChanged.invoke(s)
            }
        })
    }
}
