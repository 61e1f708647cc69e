/*
 * Provides shared state and launch logic for graph fragments that open notes or start a link
 * editor. Each launcher builds a view-note intent off the main thread, falls back to an explicit
 * router intent on error, and acts on the intent on the main thread. A single subscription field
 * holds the latest request, and each new request or onDestroy disposes the previous one. Link
 * requests start TranslucentNoteActivity for result with code 222, and sourceGuid carries the
 * linked node's guid across that round trip. Tracking events depend on the fragmentTag and
 * fragmentType that subclasses set.
 */
package com.obnevio.jalnolix.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import callback.DismissCallback
import com.evernote.android.ce.nodegraph.ShowAddBiDiLink
import com.evernote.util.ServiceLocator
import com.obnevio.base.BaseFragment
import com.obnevio.jalnolix.command.bean.GraphCommandNode
import com.obnevio.jalnolix.viewmodel.GraphViewModel
import io.reactivex.disposables.Disposable
import io.reactivex.internal.operators.observable.ObservableCreate
import eldaren.nav.EldarenIntents
import tracker.GraphTracker

abstract class BaseGraphDialogFragment : BaseFragment() {

  /**
   * -1 means no type has been set, and openNote only tracks for types 1 and 2.
   */
  var fragmentType = -1
  var listener : DismissCallback? = null
  /**
   * Written by createLinkForNode with the node being linked, so onActivityResult can still read it
   * after the editor returns.
   */
  var sourceGuid = ""
  var fragmentTag: String? = ""
  /**
   * Holds at most one pending intent request, which every launcher call disposes and replaces.
   */
  private var subscription : Disposable? = null
  lateinit var mViewModel: GraphViewModel

  /**
   * Read only by launchLinkEditor. A null link gives a null source guid and empty title and URL
   * extras.
   */
  var link: ShowAddBiDiLink? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    mViewModel = ViewModelProvider(
      requireActivity()
    )[GraphViewModel::class.java]
  }

  override fun onDestroy() {
    // Cleared before disposing so that no late callback can reach onDismiss.
    listener = null
    subscription?.dispose()
    super.onDestroy()
  }

  /**
   * Emits one intent and then completes. The helper call runs on the io scheduler and the
   * subscriber on the main thread, so startActivity is called from the main thread. If building
   * the intent throws, onErrorReturn supplies an explicit VIEW_NOTE intent for NoteRouter's note
   * activity, with the guid as an extra and the same CLEAR_TOP flag.
   */
  private fun buildIntentObservable(context:Context, noteGuid: String?) =
      io.reactivex.plugins.RxJavaPlugins.onAssembly(
          ObservableCreate<Intent> {
            it.onNext(
              ServiceLocator.accountManager().account.getHelperSet().getViewNoteIntent(noteGuid, true)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            )
            it.onComplete()
          }
      )
          .subscribeOn(io.reactivex.schedulers.Schedulers.io())
          .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
          .onErrorReturn {
            val intent = Intent()
            intent.action = "com.obnevio.action.VIEW_NOTE"
            intent.setClass(context, EldarenIntents.NoteRouter.getAloneNoteActivity())
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra("note_guid", noteGuid)
          }

  fun openNote(noteGuid : String, trackEventType: String) {

    // The tag is compared with the class names of two graph screens, and any other tag records no
    // event. For NoteLinkedGraphFragment the event name is fixed, so trackEventType is not used.
    if(fragmentTag == GraphNodeFragment::class.qualifiedName) {
      when(fragmentType){
        1 -> GraphTracker.trackKnowledgeAtlasEvent("graph_view",trackEventType,getUserId())

        2 -> GraphTracker.trackBidiEvent("graph_view",trackEventType,getUserId())
      }
    } else if(fragmentTag == NoteLinkedGraphFragment::class.qualifiedName) {
      GraphTracker.trackBidiNoteEvent("notelink_view", "open_note",getUserId())
    }
    // Disposing first means a quick second tap cancels an earlier request that has not yet
    // delivered its intent.
    subscription?.dispose()
    subscription = buildIntentObservable(mActivity,noteGuid).subscribe(
        {
          startActivity(it)
          // Runs after startActivity, so the callback fires only once an intent has actually been
          // delivered.
          listener?.onDismiss()
        },
        io.reactivex.internal.functions.Functions.ON_ERROR_MISSING,
        io.reactivex.internal.functions.Functions.EMPTY_ACTION,
        io.reactivex.internal.functions.Functions.emptyConsumer()
    )
  }

  fun createLinkForNode(sourceNote:String?,node:GraphCommandNode){
    subscription?.dispose()
    subscription = buildIntentObservable(mActivity,sourceNote).subscribe(
        {
          // The extras carry the target node into the editor of the source note. SLINCE_EDIT_NOTE
          // is passed as true, and setClass redirects the intent to TranslucentNoteActivity.
          it.putExtra("NEED_LINK_TITLE", node.nodeTitle)
          it.putExtra("NEED_LINK_URL", node.nodeInternalUrl)
          it.putExtra("SLINCE_EDIT_NOTE", true)
          it.setClass(mActivity, TranslucentNoteActivity::class.java)
          startActivityForResult(it, 222)
          // Set right after starting the activity, still on the main thread, so it is in place
          // before the result can arrive.
          sourceGuid = node.nodeGuid
        },
        io.reactivex.internal.functions.Functions.ON_ERROR_MISSING,
        io.reactivex.internal.functions.Functions.EMPTY_ACTION,io.reactivex.internal.functions.Functions.emptyConsumer()
        )
  }



  fun launchLinkEditor() {
    subscription?.dispose()
    subscription = buildIntentObservable(mActivity,link?.sourceNodeGuid).subscribe(
        {
          it.putExtra("NEED_LINK_TITLE", link?.destinationNodeTitle?:"")
          it.putExtra("NEED_LINK_URL", link?.destinationNodeInnerUrl?:"")
          it.putExtra("SLINCE_EDIT_NOTE", true)
          it.setClass(mActivity, TranslucentNoteActivity::class.java)
          startActivityForResult(it, 222)
        },
        io.reactivex.internal.functions.Functions.ON_ERROR_MISSING,
        io.reactivex.internal.functions.Functions.EMPTY_ACTION,io.reactivex.internal.functions.Functions.emptyConsumer()
        )
  }

  /**
   * Returns the current account's accountType as text, and each tracking call in this class passes
   * it as the user value.
   */
  fun getUserId(): String {
    val accountManager = ServiceLocator.accountManager()
    val id = accountManager.account.info().accountType
    return "$id"
  }
}
