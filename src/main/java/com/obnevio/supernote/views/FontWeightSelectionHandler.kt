/*
 * Invoked with a clicked list position, it deselects every item, selects that one and refreshes
 * the adapter. It then acts on the heading held by the entry fixed at construction, not on the
 * position. H1 to H3 report an event name through the callback and set that heading. T reports its
 * name and clears the heading.
 */
package com.obnevio.supernote.views

import com.obnevio.note.composer.richtext.command.CeEditor

/**
 * Marks the clicked font weight item as selected and applies the matching heading.
 */
internal class FontWeightSelectionHandler(
    private val entry: Map.Entry<*, CeEditor>,
    private val fontWeightView: FontWeightView
) : (Int) -> Unit {

    override fun invoke(position: Int) {
        fontWeightView.items.forEach { it.setSelected(false) }
        // Clearing all items first leaves exactly one selected. position must be inside items.
        fontWeightView.items[position].setSelected(true)
        fontWeightView.adapter?.notifyDataSetChanged()
        // E.g. an entry holding H2 sends "insert_block_title_2" and calls setHeading(H2). Any
        // other CeEditor value only changes the selection.
        when (entry.value) {
            CeEditor.H1 -> {
                fontWeightView.callback?.invoke("insert_block_title_1")
                fontWeightView.formattingBar?.getCommandDispatcher()?.setHeading(entry.value)
            }
            CeEditor.H2 -> {
                fontWeightView.callback?.invoke("insert_block_title_2")
                fontWeightView.formattingBar?.getCommandDispatcher()?.setHeading(entry.value)
            }
            CeEditor.H3 -> {
                fontWeightView.callback?.invoke("insert_block_title_3")
                fontWeightView.formattingBar?.getCommandDispatcher()?.setHeading(entry.value)
            }
            CeEditor.T -> {
                fontWeightView.callback?.invoke("insert_block_text")
                fontWeightView.formattingBar?.getCommandDispatcher()?.clearHeading()
            }
            else -> Unit
        }
    }
}
