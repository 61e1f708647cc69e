/*
 * Bottom dialog offering ten block formats, each bound to one view id in the layout. It tints the
 * icon of the block's current type and listens to clicks on every mapped view. A click converts
 * the block at position to the chosen type through the editor and then closes the dialog.
 */
package com.obnevio.supernote.views

import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import androidx.core.widget.ImageViewCompat
import base.BaseDialog
import app.blocktype.BlockType
import com.obnevio.eldaren.R
import com.obnevio.note.composer.richtext.command.CeCommandDispatcher

class BlockFormatDialog(context: Context,
                        private val editor: CeCommandDispatcher?,
                        private val position: Int,
                        private val blockType: BlockType) : BaseDialog(context) {

    /**
     * Every key must be a view in dialog_block_formatting, since bindClickListeners calls
     * setOnClickListener on each lookup without a null check. The values are distinct, so the
     * reverse lookup in highlightSelected finds at most one id.
     */
    private val blockTypeMap = mapOf(
        R.id.t to BlockType.PARAGRAPH,
        R.id.h1 to BlockType.HEADER1,
        R.id.h2 to BlockType.HEADER2,
        R.id.h3 to BlockType.HEADER3,
        R.id.quote to BlockType.BLOCK_QUOTE,
        R.id.callOut to BlockType.CALLOUT,
        R.id.todolist to BlockType.TODOLIST,
        R.id.project_list to BlockType.UL,
        R.id.num_list to BlockType.OL,
        R.id.inline_code to BlockType.CODE_BLOCK
    )


    override val layoutId: Int
        get() = R.layout.dialog_block_formatting

    override fun bindClickListeners() {
        blockTypeMap.keys.forEach { findViewById<View>(it).setOnClickListener(this) }
    }

    override fun highlightSelected() {
        // If blockType is not one of the ten mapped values, nothing is tinted.
        val selected = blockTypeMap.filterValues { it == blockType }.keys.firstOrNull()
        selected?.let {
            val iv = findViewById<ImageView>(it)
            val tint = context.resources.getColor(R.color.everhub_search_cancle_text)
            ImageViewCompat.setImageTintList(iv, ColorStateList.valueOf(tint))
        }
    }

    override fun onClick(v: View?) {
        v?.id?.let {
            // The editor receives newType.type rather than the enum. With a null editor, nothing
            // is converted.
            blockTypeMap[it]?.let { newType ->
                editor?.convertBlock(position, newType.type)
            }
        }
        // Dismisses on every click, whether or not a conversion happened.
        dismiss()
    }


}
