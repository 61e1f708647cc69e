/*
 * Shows a tag record as a pill that toggles between add and added states on tap and reports each
 * new state to a callback. The setTag overloads take new tag text, a relation node or a record.
 * The first two build a record under a freshly generated id, and all of them end in the record
 * overload, which stores the record, applies the state and installs the click toggle. applyState
 * holds all of the text, icon, color and spacing styling.
 */
package com.obnevio.eldaren.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.evernote.Evernote
import com.evernote.android.room.entity.SolviraRelationNode
import com.evernote.android.room.entity.SolviraTagRecord
import com.obnevio.eldaren.R
import display.DisplayUtils as LayoutUtils
import app.util.AppUtils

class SolviraTagTextView : AppCompatTextView {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    // State 2 shows the add icon, 3 the added icon, any other state the clear icon.
    var mCurrentState = 2

    var linkedTagRecord: SolviraTagRecord? = null

    fun applyState(state: Int) {
        mCurrentState = state
        // Without a linked record, only the state value changes and the view keeps its old look.
        linkedTagRecord?.let {
            // A record named work shows as # work.
            text = StringBuilder().append("# ").append(it.simpleName).toString()

            setCompoundDrawablesWithIntrinsicBounds(null,
                null,
                ContextCompat.getDrawable(context,
                    when (state) {
                        2 -> {
                            R.drawable.ic_collection_tag_add
                        }
                        3 -> {
                            R.drawable.ic_collection_tag_added
                        }
                        else -> {
                            R.drawable.ic_collection_tag_clear
                        }
                    }),
                null)
            // Only the added state uses the ash background and text color; add and every other
            // state use the highlight ones.
            setBackgroundResource(if (state == 3) {
                R.drawable.bg_collection_tag_ash
            } else {
                R.drawable.bg_collection_tag_highlight
            })
            AppUtils.setTextColorRes(this, if (state == 3) {
                R.color.bg_collection_tag_ash
            } else {
                R.color.bg_collection_tag_highlight
            })
            setPadding(LayoutUtils.dpToPx(context, 12f),
                LayoutUtils.dpToPx(context, 2f),
                LayoutUtils.dpToPx(context, 12f),
                LayoutUtils.dpToPx(context, 2f))
            compoundDrawablePadding = LayoutUtils.dpToPx(context, 3f)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
        }
    }

    /**
     * @param tagText：用户新添加的标签
     * @param changeStateBlock：标签反选回调
     * */
    fun setTag(
        tagText: String, state: Int, changeStateBlock: (linkedTagRecord: SolviraTagRecord?, state: Int) -> Unit,
    ) {
        // Each call makes a new id, so setting the same text twice yields two records with
        // different ids.
        val newTagId = Evernote.generateUuid()
        setTag(SolviraTagRecord(newTagId, tagText),
            state,
            changeStateBlock)
    }

    /**
     * @param label：待选择的联想标签
     * @param changeStateBlock：标签反选回调
     * */
    fun setTag(
        label: SolviraRelationNode,
        state: Int,
        changeStateBlock: (linkedTagRecord: SolviraTagRecord?, state: Int) -> Unit,
    ) {
        val newTagId = Evernote.generateUuid()
        setTag(label.toTagRecord(newTagId), state, changeStateBlock)
    }

    fun setTag(
        tagRecord: SolviraTagRecord?,
        state: Int,
        changeStateBlock: (linkedTagRecord: SolviraTagRecord?, state: Int) -> Unit,
    ) {
        linkedTagRecord = tagRecord
        applyState(state)
        // Each call replaces the previous click listener, so only the latest callback is notified.
        setOnClickListener {
            // Taps flip 2 and 3; any other state becomes 1 and then stays 1 on further taps, since
            // 1 also falls to the else branch.
            applyState(when (mCurrentState) {
                2 -> {
                    3
                }
                3 -> {
                    2
                }
                else -> {
                    1
                }
            })
            // The callback gets the state after the toggle, so a tap on an add tag reports 3.
            changeStateBlock.invoke(linkedTagRecord, mCurrentState)
        }
    }
}
