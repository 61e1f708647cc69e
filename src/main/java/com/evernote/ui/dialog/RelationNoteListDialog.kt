/*
 * Lists the titles of a given set of GraphNode objects in a bottom-sheet dialog, or shows an empty
 * tip when there are none. onCreateDialog builds the content and fills the RecyclerView through
 * ListDialogAdapter, whose rows can open a note and close the dialog. onStart then sizes the
 * sheet, chooses its starting peek height by the node count, and attaches the expand and hide
 * handling. Creating the dialog, opening a row and fully expanding the sheet each log an event
 * tagged with the account type.
 */
package com.evernote.ui.dialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.davemorrissey.labs.subscaleview.EldarenUtil
import com.evernote.util.ServiceLocator
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.obnevio.eldaren.R
import com.obnevio.jalnolix.bean.GraphNode
import text2.AppUtils2

class RelationNoteListDialog(private val graphNodes: List<GraphNode>): BottomSheetDialogFragment() {

    /**
     * Used by the fragment manager for re-creation. With no nodes the dialog would show the empty
     * tip, but onCreate closes such an instance.
     */
    constructor() : this(emptyList())

    /**
     * This is the threshold for the starting peek height in onStart, not a limit on how many rows
     * the list holds.
     */
    private val maxVisibleCount = 5
    /**
     * Holds the host dialog so that a row click can close it after opening a note.
     */
    class ListDialogAdapter(data: List<GraphNode>, private val context: Context, private val dialog: RelationNoteListDialog): RecyclerView.Adapter<RecyclerView.ViewHolder>(){

        private val nodes = data

        class ChildHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
            private val titleView: TextView = itemView.findViewById(R.id.tv_note_title) as TextView

            fun getTitleView(): TextView {
                return titleView
            }

        }
        override fun getItemCount(): Int {
            return  nodes.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The cast holds because onCreateViewHolder only ever makes a ChildHolder.
            val vh = holder as ChildHolder
            vh.getTitleView().text = nodes[position].noteTitle
            vh.getTitleView().setOnClickListener {
                // The open event is logged on every tap, even when the note turns out not to be
                // accessible and nothing opens.
                AppUtils2.trackEvent("notelink_list", "open_note", ServiceLocator.accountManager().account.info().accountType.toString())
                // Only an accessible space note is opened, through the account's view-note intent
                // with CLEAR_TOP. Otherwise the tap leaves the dialog open.
                if (EldarenUtil.isSpaceNoteAccessible(Uri.parse(nodes[position].nodeInternalUrl).normalizeScheme())) {
                    context.startActivity(
                        ServiceLocator.accountManager().account.helperSet.getViewNoteIntent(nodes[position].noteGuid, true)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    )
                    dialog.dismiss()
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return ChildHolder(LayoutInflater.from(context).inflate(R.layout.item_list_dialog, parent, false))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Re-created by the fragment manager (a rotation, a restored process), the dialog has lost
        // the nodes it was built with, so it closes.
        if (savedInstanceState != null) dismissAllowingStateLoss()
    }

    /**
     * Runs on each dialog creation, so the show_linked_note event below is logged every time the
     * dialog is built.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
            val view = View.inflate(context, R.layout.dialog_relation_note_list, null)
            dialog.setContentView(view)
            val relationNoteListView =  view.findViewById(R.id.relation_note_list) as RecyclerView
            val emptyTipView =  view.findViewById(R.id.tv_realtion_note_empty) as TextView
            // Whether there are any nodes decides which one of the two views is made visible here.
            if (graphNodes.isEmpty()){
                emptyTipView.visibility = View.VISIBLE
            }else{
                relationNoteListView.visibility = View.VISIBLE
                relationNoteListView.layoutManager = LinearLayoutManager(context)
                relationNoteListView.adapter = ListDialogAdapter(graphNodes, requireContext(), this)
            }
            AppUtils2.trackEvent("notelink_list", "show_linked_note", ServiceLocator.accountManager().account.info().accountType.toString())
           return  dialog;
    }

    override fun onStart() {
        super.onStart()
        dialog?.findViewById<FrameLayout>(R.id.design_bottom_sheet)!!.let {
            it.setBackgroundResource(R.drawable.share_bg_round_corner)
            // The sheet is the screen height less 80dp, and it starts collapsed at the peek
            // height.
            it.layoutParams.height = resources.displayMetrics.heightPixels - AppUtils2.dpToPx(requireContext(), 80f)
            val behavior = BottomSheetBehavior.from(it)
            // More than five nodes give a lower peek of 270dp, otherwise it is 300dp. Six nodes
            // give 270dp and five give 300dp.
            behavior.peekHeight = if (graphNodes.size > maxVisibleCount) AppUtils2.dpToPx(requireContext(), 270f) else AppUtils2.dpToPx(requireContext(), 300f)
            behavior.state = BottomSheetBehavior.STATE_COLLAPSED
            // Replaces any earlier callback, so repeated onStart calls leave just one.
            behavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {

                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    when (newState) {
                        BottomSheetBehavior.STATE_EXPANDED -> {
                            AppUtils2.trackEvent("notelink_list", "show_more_linked_note", ServiceLocator.accountManager().account.info().accountType.toString())
                        }
                        BottomSheetBehavior.STATE_HIDDEN -> {
                            // Hiding the sheet by drag closes the dialog fragment itself.
                            dismiss()
                        }
                    }
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {

                }

            });
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
