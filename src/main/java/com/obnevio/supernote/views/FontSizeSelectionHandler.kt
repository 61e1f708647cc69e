/*
 * Handles a font size pick by list position: it marks only that item selected, redraws the list
 * through the adapter, and then sends the size to the formatting bar's command dispatcher. In
 * SUPER_NOTE mode the size goes as text to setFontSize; in SMART_TABLE mode, only when an event is
 * selected, it goes to that event's column.
 */
package com.obnevio.supernote.views

import app.blocktype.NoteBackground as FormatMode

internal class FontSizeSelectionHandler(private val fontSizeView: FontSizeView) : Function1<Int, Unit>
{
    override fun invoke(position: Int) {
        // The position must be inside items, or the lookup on the next line throws.
        fontSizeView.items.iterator().forEach { it -> it.select(false) }
        fontSizeView.items[position].select(true)
        fontSizeView.adapter?.notifyDataSetChanged()

        fun updateSizeFormatting() {
            if (fontSizeView.mode == FormatMode.SUPER_NOTE) {
                fontSizeView.formattingBar?.let { it ->
                    it.getCommandDispatcher()?.let { it.setFontSize(fontSizeView.items[position].size.toString()) }
                }
            } else if (fontSizeView.mode == FormatMode.SMART_TABLE && fontSizeView.selectedEvent != null) {
                fontSizeView.formattingBar?.let { it ->
                    it.getCommandDispatcher()?.let { it -> it.setSmartTableColumnFontSize(fontSizeView.selectedEvent?.pos!!, fontSizeView.selectedEvent?.column!!, fontSizeView.items[position].size) }
                }
            }
        }

        updateSizeFormatting()
    }

}
