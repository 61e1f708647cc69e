/*
 * Builds the sheet's list in code from its arguments each time the view is created, and hands a
 * tapped row with the correlation id to the parent fragment before the sheet closes.
 */
package com.evernote.ui.templates.gallery

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import com.evernote.android.ce.binding.OptionsPopupListener
import com.evernote.android.ce.binding.OptionsPopupOption
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Lists the options in argument "SI_OPTIONS_KEY" as a bottom sheet; the chosen one goes to the
 * parent fragment ([OptionsPopupListener]) with the id in "SI_CORRELATION_ID_KEY".
 */
class TemplateOptionsBottomDialogFragment : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // A missing id becomes an empty string rather than null.
        val correlationId = requireArguments().getString("SI_CORRELATION_ID_KEY").orEmpty()
        // An absent or non-list argument gives an empty list, and so an empty sheet.
        @Suppress("UNCHECKED_CAST")
        val options = requireArguments().getSerializable("SI_OPTIONS_KEY") as? List<OptionsPopupOption> ?: emptyList()
        return ListView(requireContext()).apply {
            // Null titles show as blank rows, and row positions match indexes in options, which
            // the click handler uses.
            adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, options.map { it.title.orEmpty() })
            setOnItemClickListener { _, _, position, _ ->
                (parentFragment as? OptionsPopupListener)?.onOptionsPopupSelected(correlationId, options[position])
                // Runs even when the parent does not listen, so in that case the choice is
                // dropped.
                dismiss()
            }
        }
    }
}
