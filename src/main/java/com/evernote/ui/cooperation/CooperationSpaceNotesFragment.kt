package com.evernote.ui.cooperation

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.Keep
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import binder.TrashEntryBinder
import binder.TrashTitleBinder
import com.evernote.client.SyncService
import com.evernote.ui.EvernoteFragment
import com.evernote.util.ServiceLocator
import com.obnevio.eldaren.R
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.velvitra.bean.VelviTraNotesSyncDone
import com.obnevio.velvitra.bean.VelviTraRequestAllData
import eldaren.nav.EldarenIntents
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import me.drakeet.multitype.MultiTypeAdapter
import model.TrashEntry
import model.TrashTitle
import velvitra.VelviTraNoteHelper
import velvitra.VelviTraNotebookHelper
import bus.RxBus as SubscriberRegistry

/**
 * The notes of one co-operation space; EvernoteFragment.isCooperationSpace is true for it.
 *
 * Without a notebook (CooperationSpaceDetailActivity: "co_space_id", "co_space_name") it shows the space's notebooks
 * and notes as the sync stored them, each under a header with its count; a notebook opens in
 * CooperationSpaceNotesActivity. With one ("co_space_notebook_guid", "co_space_notebook_name", and "DELETED_NOTEBOOK"
 * for a deleted notebook of the space trash) it shows that notebook's notes. A note opens in the note screen. The list
 * is read again on each resume and after each co-space sync; an empty list shows the empty state.
 */
class CooperationSpaceNotesFragment : EvernoteFragment() {

    private val items = ArrayList<Any?>()
    private val adapter = MultiTypeAdapter()
    private var emptyView: TextView? = null
    private var loading: Disposable? = null
    private var spaceId: String? = null
    private var spaceName: String? = null
    private var notebookGuid: String? = null
    private var notebookName: String? = null
    private var deletedNotebook = false

    override fun getFragmentName(): String = "CooperationSpaceNotesFragment"

    override fun getTitleText(): String? = if (notebookGuid != null) notebookName else spaceName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            spaceId = it.getString(CooperationSpaceDetailActivity.EXTRA_SPACE_ID)
            spaceName = it.getString(CooperationSpaceDetailActivity.EXTRA_SPACE_NAME)
            notebookGuid = it.getString("co_space_notebook_guid")
            notebookName = it.getString("co_space_notebook_name")
            deletedNotebook = it.getBoolean("DELETED_NOTEBOOK", false)
        }
        // Without a space there is nothing to show.
        if (TextUtils.isEmpty(spaceId)) {
            mActivity?.finish()
            return
        }
        SubscriberRegistry.getInstance().register(this)
        SyncService.startSync(SyncService.SyncOptions(), "CooperationSpaceDetailFragment onCoDataRefresh.")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.cooperation_space_notes_fragment, container, false)
        initToolbar(rootView.findViewById(R.id.toolbar))
        emptyView = rootView.findViewById(R.id.co_space_notes_empty)
        if (notebookGuid != null) {
            emptyView!!.setText(R.string.cooperation_space_notebook_empty)
        }
        adapter.register(TrashTitle::class.java, TrashTitleBinder())
        val entryBinder = TrashEntryBinder()
        entryBinder.setOnItemClickListener(object : TrashEntryBinder.OnItemClickListener {
            override fun onItemClick(entry: TrashEntry) {
                // type 0 is a notebook, type 1 is a note
                if (entry.type == 0) {
                    CooperationSpaceNotesActivity.start(context, spaceId, entry.inviteToken, entry.guid, entry.stack, false)
                } else {
                    openNote(entry.guid)
                }
            }
        })
        adapter.register(TrashEntry::class.java, entryBinder)
        adapter.items = items
        val list = rootView.findViewById<RecyclerView>(R.id.co_space_notes_list)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        return rootView
    }

    override fun onResume() {
        super.onResume()
        reload()
    }

    override fun onDestroy() {
        super.onDestroy()
        loading?.dispose()
        SubscriberRegistry.getInstance().unregister(this)
    }

    @RxBusSubscribe
    @Keep
    fun onCoDataRefresh(bean: VelviTraRequestAllData) {
        reload()
    }

    @RxBusSubscribe
    @Keep
    fun onCoNotesRefresh(data: VelviTraNotesSyncDone) {
        reload()
    }

    /** Reads the rows on a worker thread and shows them (or the empty state) on the main thread. */
    private fun reload() {
        if (emptyView == null) {
            return
        }
        loading?.dispose()
        loading = Observable.fromCallable { loadRows() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ rows ->
                items.clear()
                items.addAll(rows)
                adapter.notifyDataSetChanged()
                emptyView?.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
                getToolbar()?.title = getTitleText()
            }, { Log.warnWithThrowable("coop_space: the space's notes could not be read", it) })
    }

    /** A notebook's notes; or the space's notebooks, then its notes, each group under its header. */
    private fun loadRows(): List<Any?> {
        val rows = ArrayList<Any?>()
        if (notebookGuid != null) {
            val notes = VelviTraNoteHelper().queryNotebookNotes(notebookGuid, deletedNotebook).blockingFirst()
            notes.sortWith(NoteComparator())
            rows.addAll(notes)
            return rows
        }
        if (spaceName == null) {
            // Opened from a link, with the space's id alone: its name is the stored one.
            spaceName = ServiceLocator.accountManager().account.getDatabase().readableDatabase
                .rawQuery("SELECT name FROM co_space WHERE guid=?", arrayOf(spaceId))
                .use { if (it.moveToFirst()) it.getString(0) else null }
        }
        val notebooks = VelviTraNotebookHelper().queryNotebooks(spaceId, false).blockingFirst()
        val notes = VelviTraNoteHelper().queryNotes(spaceId, false).blockingFirst()
        notebooks.sortWith(NotebookComparator())
        notes.sortWith(NoteComparator())
        if (notebooks.isNotEmpty()) {
            rows.add(header(getString(R.string.notebook) + "（" + notebooks.size + "）", 1))
            rows.addAll(notebooks)
        }
        if (notes.isNotEmpty()) {
            rows.add(header(getString(R.string.notes) + "（" + notes.size + "）", 2))
            rows.addAll(notes)
        }
        return rows
    }

    private fun header(title: String, type: Int): TrashTitle {
        val header = TrashTitle()
        header.title = title
        header.type = type
        return header
    }

    /** Opens note [guid] of the space, as the space trash opens a deleted one. */
    private fun openNote(guid: String?) {
        var intent = ServiceLocator.accountManager().account.getNoteStore().getNoteIntent(guid, true)
        if (intent == null) {
            intent = Intent("com.obnevio.action.VIEW_NOTE")
            intent.setClass(mActivity, EldarenIntents.NoteRouter.getNoteActivity())
            intent.putExtra("note_guid", guid)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        intent.putExtra("EXTRA_CO_SPACE_ID", spaceId)
        startActivity(intent)
    }
}
