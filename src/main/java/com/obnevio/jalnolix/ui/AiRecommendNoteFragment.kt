/*
 * Shows a list of notes related to one source note and lets the user open a note or link it to the
 * source. Arguments supply the note id, a type that picks the title, and a tag that the base class
 * reads for tracking. The view then observes GraphViewModel data through AiRecommendDataObserver.
 * The adapter turns a map of nodes to flags into rows, and a row's link button starts the base
 * class's createLinkForNode flow, whose result comes back to onActivityResult. Success refreshes
 * the relation in the view model, and every request-222 outcome ends by posting onDismiss to the
 * listener.
 */
package com.obnevio.jalnolix.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.evernote.client.AbstractAccount
import com.evernote.publicinterface.NoteUris
import com.evernote.ui.helper.NoteListAdapter
import com.evernote.ui.helper.IconHelper
import com.evernote.util.ToastUtils
import com.obnevio.eldaren.R
import com.obnevio.jalnolix.command.bean.GraphCommandNode
import com.obnevio.jalnolix.viewmodel.GraphViewModel
import display.DisplayUtils
import imaging.toRoundCorner
import tracker.GraphTracker

class AiRecommendNoteFragment : BaseGraphDialogFragment() {

  lateinit var rvAiRecNote: RecyclerView
  lateinit var emptyLayout: LinearLayout
  /**
   * Set from arguments in onCreateView. It is the source note for the observed flags, for links
   * made from a row and for the relation update after linking.
   */
  lateinit var noteGuid: String
  lateinit var tvTitle : TextView

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // 222 is the request code used by createLinkForNode and launchLinkEditor. Every result for it,
    // success or not, ends by posting onDismiss.
    if (requestCode == 222) {
      if (resultCode == Activity.RESULT_OK) {
        if (data != null) {
          val createSuccess = data.getBooleanExtra("create_linke_success",false)
          if (createSuccess) {
            // The view model gets this note and the node that createLinkForNode saved in
            // sourceGuid just before the editor started.
            view?.post { mViewModel.updateGraphRelation(noteGuid, sourceGuid) }
          } else {
            view?.post { ToastUtils.showLong(R.string.associate_fail) }
          }
        } else {
          view?.post { ToastUtils.showLong(R.string.associate_fail) }
        }
      } else {
        view?.post { ToastUtils.showLong(R.string.associate_fail) }
      }
      // Posted after the toast or update, so it runs after them on the same view's queue. If the
      // view is already gone, nothing is posted at all.
      view?.post{ listener?.onDismiss() }
    }

  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Scoped to the activity, so this screen gets the same GraphViewModel instance as anything
    // else that asks the same activity for it.
    mViewModel = ViewModelProvider(
      requireActivity()
    )[GraphViewModel::class.java]
  }


  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    // Arguments must be present, because noteGuid is lateinit and is read in onViewCreated. A
    // missing note_id or fragment_tag string becomes the text "null" through the template, not a
    // Kotlin null.
    arguments?.let {
      this.noteGuid = "${it.getString("note_id")}"
      this.fragmentType = it.getInt("note_type")
      this.fragmentTag = "${it.getString("fragment_tag")}"
    }
    return inflater.inflate(R.layout.fragment_ai_rec_note,container,false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    rvAiRecNote = view.findViewById(R.id.rv_ai_recommend)
    emptyLayout = view.findViewById(R.id.ll_empty)
    tvTitle = view.findViewById(R.id.tv_ai_rec_title)

    //分别处理AI推荐还涟接的文案
    if(fragmentType == 1) {
      tvTitle.text = getString(R.string.ai_recommend_note)
    } else if(fragmentType == 2) {
      tvTitle.text = getString(R.string.ai_relation_build_note)
    }
    // The observer is given this fragment and is bound to the view lifecycle, so it stops
    // receiving updates after onDestroyView.
    mViewModel.getNodeFlags(noteGuid,"").observe(viewLifecycleOwner,AiRecommendDataObserver<Any>(this))

  }

  override fun onDestroyView() {
    super.onDestroyView()
    // After this, any late onDismiss call made through listener does nothing. The base class
    // clears it again in onDestroy.
    listener = null
  }

  /**
   * Each key of the map is one row, and its Boolean decides whether that row shows the link
   * button.
   */
  inner class AiRecommendNoteAdapter(private val mContext : Context,
                                     private val mGraphCommandNode: HashMap<GraphCommandNode,Boolean>,
                                     private val appAccount: AbstractAccount) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The keys are copied once at construction. Positions therefore follow the HashMap's iteration
     * order, and later changes to the map are not seen by getItemCount.
     */
    private val nodes = mGraphCommandNode.keys.toList()

    override fun getItemCount(): Int {
      return nodes.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
      val recommendNoteHolder = holder as AiRecommendViewHolder
      val node = nodes[position]
      recommendNoteHolder.titleView.text = node.nodeTitle
      recommendNoteHolder.contentView.text = appAccount.getHelperSet().getNoteSnippet(node.nodeGuid)
      // True when getUris returns a non-empty result for the node.
      var isNodeLinked = false
      appAccount.getHelperSet().getUris(node.nodeGuid,false).apply {
        isNodeLinked = this.isNotEmpty()
      }
      //有资源数据时才加载缩略图
      if(isNodeLinked) {
        val mQuery = NoteListAdapter.forNote(account,NoteUris.getNotesUri(false, false),node.nodeGuid)
        val imageSize = 95
        // 95 is passed in both size positions. Every branch sets the visibility, so a recycled row
        // never keeps a stale image from its previous note.
        IconHelper.loadNoteIcon(context, mQuery,0,false,imageSize, 95,account)?.apply {
          //处理圆角
          recommendNoteHolder.imageView.setImageBitmap(
            this.toRoundCorner(DisplayUtils.dpToPx(mActivity, 8))
          )
          recommendNoteHolder.imageView.visibility = View.VISIBLE
        } ?: run {
          recommendNoteHolder.imageView.visibility = View.GONE
        }

      } else {
        recommendNoteHolder.imageView.visibility = View.GONE
      }
      // Only an explicit true shows the button; a false value or a missing key gives GONE. For
      // example, {A=true, B=false} shows the button on A's row only.
      recommendNoteHolder.relationButton.visibility = if(mGraphCommandNode[node] != null && mGraphCommandNode[node] == true)
        View.VISIBLE else View.GONE
      recommendNoteHolder.relationButton.setOnClickListener {
        GraphTracker.trackKnowledgeAtlasEvent("graph_view","click_create_link",getUserId())
        // Links this fragment's note to the row's node. The editor's result comes back to
        // onActivityResult with request code 222.
        createLinkForNode(noteGuid,node)
      }
      recommendNoteHolder.itemView.setOnClickListener {
        // Opens the row's note, and the base class dismisses once the intent has been started.
        openNote(node.nodeGuid,"click_linked_note")
      }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        AiRecommendViewHolder(
            LayoutInflater.from(mContext).inflate(R.layout.item_ai_rec_note, parent, false)
    )

    inner class AiRecommendViewHolder(view: View) : RecyclerView.ViewHolder(view) {
      val titleView: TextView = itemView.findViewById(R.id.title)
      val contentView: TextView = itemView.findViewById(R.id.content)
      val imageView: ImageView = itemView.findViewById(R.id.imageview)
      val relationButton: LinearLayout = itemView.findViewById(R.id.relation_note_btn)

    }

  }

}
