/*
 * Shows a dialog that compares the two notes of a proposed bidirectional link, passed in as a
 * ShowAddBiDiLink under the bidi_data argument. Each note gets its title, a snippet and a rounded
 * thumbnail, and the create, source and destination views get click listeners. When the
 * link-creation screen returns under request code 222, the dialog reads the same
 * create_linke_success extra that TranslucentNoteActivity sets. On success it updates the graph
 * relation through the activity-scoped GraphViewModel; otherwise it shows a toast. In every case
 * it then asks its listener to dismiss.
 */
package com.obnevio.jalnolix.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import com.evernote.android.ce.nodegraph.ShowAddBiDiLink
import com.evernote.publicinterface.NoteUris
import com.evernote.ui.helper.NoteListAdapter
import com.evernote.ui.helper.IconHelper
import com.obnevio.eldaren.R
import com.obnevio.jalnolix.viewmodel.GraphViewModel
import broadcast.Broadcaster
import imaging.RoundCornerUtils
import text2.AppUtils2

class RelationDoubleNoteFragment : BaseGraphDialogFragment() {
    /**
     * These views are lateinit and are assigned in onViewCreated, so reading them before that
     * point throws UninitializedPropertyAccessException.
     */
    lateinit var tvSourceTitle: TextView
    lateinit var tvSourceContent: TextView
    lateinit var ivSourceImage: ImageView
    lateinit var tvDestinationTitle: TextView
    lateinit var tvDestinationContent: TextView
    lateinit var ivDestinationImage: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Because the ViewModel is scoped to the host activity, this fragment gets the same
        // GraphViewModel instance as any other fragment that asks the same activity for it.
        mViewModel = ViewModelProvider(requireActivity()).get(GraphViewModel::class.java)
        // The smart_rec_view/show_note_info event is sent once for each creation of the fragment,
        // tagged with the user id.
        AppUtils2.trackKnowledgeAtlasEvent("smart_rec_view", "show_note_info", getUserId())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_relation_double_note, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing argument leaves link null, which skips the whole fill block below. A
        // serializable of another type throws on this cast.
        link = arguments?.getSerializable("bidi_data") as ShowAddBiDiLink?
        tvSourceTitle = view.findViewById(R.id.source_node_title)
        tvSourceContent = view.findViewById(R.id.source_node_content)
        ivSourceImage = view.findViewById(R.id.source_node_imageview)
        tvDestinationTitle = view.findViewById(R.id.destination_node_title)
        tvDestinationContent = view.findViewById(R.id.destination_node_content)
        ivDestinationImage = view.findViewById(R.id.destination_node_imageview)
        val btnCreateLink = view.findViewById<TextView>(R.id.tv_btn_relation_note)
        btnCreateLink.setOnClickListener(CreateLinkClickListener(this))
        // When link is null, the views keep their layout defaults, but the click listeners further
        // down are still attached.
        link?.let {
            tvSourceTitle.text = it.sourceNodeTitle
            tvSourceContent.text =
                account.getHelperSet().getNoteSnippet(it.sourceNodeGuid)
            val sources =
                account.getHelperSet().getUris(
                    it.sourceNodeGuid, false
                )
            // The thumbnail is only attempted when the note has URIs; without any, the image view
            // is hidden.
            if (!sources.isEmpty()) {
                val noteAdapter: NoteListAdapter = NoteListAdapter.forNote(
                    account,
                    NoteUris.getNotesUri(false, false), it.sourceNodeGuid
                )
                // loadNoteIcon works through a single-note adapter built for the source guid.
                val thumb =
                    IconHelper.loadNoteIcon(context, noteAdapter, 0, false, 95, 95, account)
                // A null icon hides the image view. Any other icon gets its corners rounded with a
                // radius of 8 dp, converted to pixels for the current activity.
                if (thumb != null) {
                    ivSourceImage.setImageBitmap(
                        RoundCornerUtils.roundCorners(
                            thumb,
                            Broadcaster.dpToPx(mActivity, 8),
                            false,
                            false,
                            6
                        )
                    )
                } else {
                    ivSourceImage.visibility = View.GONE
                }
            } else {
                ivSourceImage.visibility = View.GONE
            }
            // The destination note repeats the source steps with its own guid and views.
            tvDestinationTitle.text = it.destinationNodeTitle
            tvDestinationContent.text =
                account.getHelperSet().getNoteSnippet(it.destinationNodeGuid)
            val dest =
                account.getHelperSet().getUris(it.destinationNodeGuid, false)
            if (!dest.isEmpty()) {
                val noteAdapter: NoteListAdapter = NoteListAdapter.forNote(
                    account,
                    NoteUris.getNotesUri(false, false), it.destinationNodeGuid
                )
                val thumb =
                    IconHelper.loadNoteIcon(context, noteAdapter, 0, false, 95, 95, account)
                if (thumb != null) {
                    ivDestinationImage.setImageBitmap(
                        RoundCornerUtils.roundCorners(
                            thumb,
                            Broadcaster.dpToPx(mActivity, 8),
                            false,
                            false,
                            6
                        )
                    )
                } else {
                    ivDestinationImage.visibility = View.GONE
                }
            } else {
                ivDestinationImage.visibility = View.GONE
            }
        }
        // These listeners are set whether or not link was present.
        requireView().findViewById<ConstraintLayout>(R.id.content_source)
            .setOnClickListener(SourceLinkClickListener(this))
        requireView().findViewById<ImageView>(R.id.destination_node_imageview)
            .setOnClickListener(
                DestinationLinkClickListener(
                    this
                )
            )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 222 is handled here; all other codes stop after super.
        if (requestCode == 222) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // The key must match the one TranslucentNoteActivity writes; a missing extra
                    // counts as failure.
                    if (data.getBooleanExtra("create_linke_success", false)) {
                        // Posting defers the update to the view's message queue. If the view is
                        // already gone, the safe call skips it. Missing guids are passed as empty
                        // strings.
                        view?.post {
                            mViewModel.updateGraphRelation(
                                link?.sourceNodeGuid ?: "",
                                link?.destinationNodeGuid ?: ""
                            )
                        }
                    } else {
                        view?.post(AssociateFailToastRunnable)
                    }
                } else {
                    view?.post(AssociateNoDataToastRunnable)
                }
            } else {
                view?.post(AssociateNotOkToastRunnable)
            }
            // The dismiss is posted after the success update or the failure toast, so it runs
            // after them in the same queue, whatever the outcome.
            view?.post {
                listener?.onDismiss()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
