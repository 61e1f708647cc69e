/*
 * Shows a bottom-sheet dialog about a linked note and chooses its child fragments by the
 * LinkFromType it was built with. For the three click and node types, an introduction fragment is
 * built from the href and a note guid parsed from it. The graph-node type also adds an AI
 * recommendation list and gets a tall, draggable sheet set up in onStart. The dotted-line type
 * instead shows a relation fragment for the biDiLink. Child fragments close the dialog through the
 * listeners they are given, and onDismiss passes the dialog's dismissal on to the caller's
 * DismissCallback.
 */
package com.evernote.ui.dialog

import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import callback.DismissCallback
import com.evernote.android.ce.nodegraph.ShowAddBiDiLink
import com.evernote.util.ServiceLocator
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.obnevio.eldaren.R
import com.obnevio.jalnolix.ui.AiRecommendNoteFragment
import com.obnevio.jalnolix.ui.GraphNodeFragment
import com.obnevio.jalnolix.ui.LinkNoteIntroductionFragment
import com.obnevio.jalnolix.ui.RelationDoubleNoteFragment
import notelink.LinkFromType
import space.NoteAccessHelper
import text2.AppUtils2

class RelatedNoteLinkDetailDialog(private val biDiLink: ShowAddBiDiLink?, private val href: String, private val linkFromType: LinkFromType, private val noteType: Int, private val dismissCallback: DismissCallback?, @Suppress("UNUSED_PARAMETER") extra: Any? = null): BottomSheetDialogFragment(), View.OnClickListener {

    /**
     * The fragment manager uses this when it re-creates the dialog. These defaults carry no link
     * and no callback, and onCreate closes such an instance.
     */
    constructor() : this(null, "", LinkFromType.NOTE_CLICK_LINK, -1, null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Re-created by the fragment manager (a rotation, a restored process), the dialog has lost
        // the link and the caller's callback it was built with, so it closes.
        if (savedInstanceState != null) dismissAllowingStateLoss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = View.inflate(context, R.layout.dialog_relate_note_detail, null)
        // normalizeScheme lowercases the scheme before the guid is read from the Uri. The string
        // template turns the result into a String for the Bundle arguments.
        val guid = "${NoteAccessHelper.getNoteGuid(Uri.parse(href).normalizeScheme())}"
        // Each child fragment goes in through its own transaction. Types not listed here fill no
        // container, and the dialog gets only the cancel-button listener.
        when(linkFromType){
            LinkFromType.NOTE_CLICK_LINK ->{
                //笔记点击笔记双链
                view.findViewById<ImageView>(R.id.bottom_sheet_controller)?.visibility = View.GONE
                childFragmentManager.beginTransaction().replace(R.id.container_link_note_intro, createIntroFragment(guid)).commit()
            }
            LinkFromType.GRAPH_CICKL_NODE ->{
                //图谱视图点击笔记
                childFragmentManager.beginTransaction().replace(R.id.container_link_note_intro, createIntroFragment(guid)).commit()
                // The recommendation fragment gets the same guid and note type as the
                // introduction, plus this dialog's tag. Its listener is built around this dialog.
                childFragmentManager.beginTransaction().replace(R.id.container_ai_rec_note, AiRecommendNoteFragment().apply {
                    listener = RelatedNoteLinkDetailDismissListener(this@RelatedNoteLinkDetailDialog)
                    arguments = Bundle().apply {
                        putString("note_id", guid)
                        putInt("note_type", noteType)
                        putString("fragment_tag", this@RelatedNoteLinkDetailDialog.tag)
                    }
                }).commit()
                // Only this case shows the drag handle, which matches the draggable sheet that
                // onStart sets up for the same type.
                view.findViewById<ImageView>(R.id.bottom_sheet_controller)?.visibility = View.VISIBLE
            }
            LinkFromType.NOTE_LINKED_GRAPH_CICKL_NODE ->{
                //笔记双链点击笔记双链
                childFragmentManager.beginTransaction().replace(R.id.container_link_note_intro, createIntroFragment(guid)).commit()
                view.findViewById<ImageView>(R.id.bottom_sheet_controller)?.visibility = View.GONE
            }
            LinkFromType.GRAPH_CLICK_DOTTED_LINE ->{
                //笔记灰色虚线双链
                view.findViewById<ImageView>(R.id.bottom_sheet_controller)?.visibility = View.GONE
                childFragmentManager.beginTransaction().replace(R.id.container_relation_note, RelationDoubleNoteFragment().apply {
                    listener = RelatedNoteLinkDetailDismissAction(this@RelatedNoteLinkDetailDialog)
                    arguments = Bundle().apply {
                        // biDiLink is nullable and holds no link when the dialog came from the
                        // no-argument constructor.
                        putSerializable("bidi_data", biDiLink)
                    }
                }).commit()
            }
            else ->{}
        }
        view.findViewById<ImageView>(R.id.dialog_cancel)?.setOnClickListener(this)
        return view
    }

    /**
     * Passes the full href, the parsed guid, this dialog's tag, the note type and the link source.
     * The listener closes the dialog with dismissAllowingStateLoss, so a close requested after
     * state is saved does not throw.
     */
    private fun createIntroFragment(guid: String): LinkNoteIntroductionFragment{
        return LinkNoteIntroductionFragment().apply {
            listener = object : DismissCallback {
                override fun onDismiss() {
                    this@RelatedNoteLinkDetailDialog.dismissAllowingStateLoss()
                }

            }
            arguments = Bundle().apply {
                putString("note_href", href)
                putString("note_id", guid)
                putString("fragment_tag", this@RelatedNoteLinkDetailDialog.tag)
                putInt("note_type", noteType)
                putSerializable("link_from_type", linkFromType)
            }
        }
    }

    override fun onClick(v: View) {
        if (v.id == R.id.dialog_cancel){
            // Only the note-click case logs the close event, tagged with the account type. Every
            // case then dismisses.
            if (linkFromType == LinkFromType.NOTE_CLICK_LINK) {
                AppUtils2.trackEvent("linked_note_card", "close", ServiceLocator.accountManager().account.info().accountType.toString())
            }
            dismiss()
        }
    }

    override fun onStart() {
        super.onStart()
        // design_bottom_sheet is the Material sheet container inside the dialog. The !! throws if
        // the dialog or that view is absent.
        dialog?.findViewById<FrameLayout>(R.id.design_bottom_sheet)!!.let {
            it.setBackgroundResource(R.drawable.share_bg_round_corner)
            if (linkFromType == LinkFromType.GRAPH_CICKL_NODE) {
                // Only the graph-node type gets a fixed height and a peek. The sheet fills the
                // screen less 40dp and starts collapsed at 260dp. For example, on a 2000-px screen
                // where 40dp converts to 110 px, the sheet is 1890 px tall.
                val behavior = BottomSheetBehavior.from(it)
                it.layoutParams.height =
                    resources.displayMetrics.heightPixels - AppUtils2.dpToPx(requireContext(), 40f)
                behavior.peekHeight = AppUtils2.dpToPx(requireContext(), 260f)
                behavior.state = BottomSheetBehavior.STATE_COLLAPSED
                // setBottomSheetCallback replaces any earlier callback, so running this again on
                // each onStart does not stack listeners.
                behavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {

                    override fun onStateChanged(bottomSheet: View, newState: Int) {
                        when (newState) {
                            BottomSheetBehavior.STATE_EXPANDED -> {
                                // The event logged on full expansion depends on the tag the dialog
                                // was shown with. For the graph-view tag it also depends on
                                // noteType being 1 or 2. Other tags or types log nothing.
                                if (tag == GraphNodeFragment::class.simpleName){
                                    if (noteType == 1){
                                        AppUtils2.trackBidiNoteEvent("graph_view", "show_notelist", ServiceLocator.accountManager().account.info().accountType.toString())
                                    }else if (noteType == 2){
                                        AppUtils2.trackBiView("graph_view", "show_notelist", ServiceLocator.accountManager().account.info().accountType.toString())
                                    }
                                }else if (tag == LinkNoteIntroductionFragment::class.simpleName){
                                    AppUtils2.trackEvent("notelink_list", "show_more_linked_note", ServiceLocator.accountManager().account.info().accountType.toString())
                                }
                            }
                            BottomSheetBehavior.STATE_HIDDEN -> {
                                // Dragging the sheet fully down closes the dialog fragment, not
                                // just the sheet.
                                dismiss()
                            }
                        }
                    }

                    override fun onSlide(bottomSheet: View, slideOffset: Float) {

                    }

                });
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        // The caller is told before the base class finishes the dismissal. The callback is null
        // for an instance re-created by the fragment manager.
        dismissCallback?.onDismiss()
        super.onDismiss(dialog)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
