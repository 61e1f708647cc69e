/*
 * Lists the deleted notebooks and notes of one cooperation space, and lets the user empty that
 * trash. onCreate reads the space id and name from the arguments. onCreateView binds a multi-type
 * adapter to the shared items list. Each onResume calls reloadTrash, which queries notebooks and
 * notes off the main thread, zips them into one list with a header per non-empty group, and
 * refreshes the adapter. The adapter and onPrepareMenu both read items, so each finished reload
 * invalidates the menu to show or hide the clear action. Clearing the trash requests a sync and
 * reloads.
 */
package com.evernote.ui.cooperation

import com.obnevio.retrofit.error.RequestError
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import app.util.ConvertUtils
import app.rx.RxSchedulers
import io.reactivex.android.schedulers.AndroidSchedulers as Rx
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import binder.TrashEntryBinder
import binder.TrashTitleBinder
import network.RequestCallback
import com.evernote.client.SyncService
import com.evernote.client.tracker.Tracker
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.util.ServiceLocator
import com.obnevio.velvitra.request.SpaceNoteRequest
import com.obnevio.eldaren.R
import com.obnevio.retrofit.error.ApiErrors
import velvitra.VelviTraNoteHelper
import velvitra.VelviTraNotebookHelper
import io.reactivex.functions.BiFunction
import io.reactivex.disposables.Disposable
import model.TrashEntry
import model.TrashTitle
import eldaren.nav.EldarenIntents
import io.reactivex.Observable
import io.reactivex.Observer
import java.util.ArrayList
import java.util.Collections
import me.drakeet.multitype.MultiTypeAdapter

class CooperationSpaceTrashFragment : EvernoteFragment() {
    /**
     * Rows shown by the list, TrashTitle headers mixed with trash entries. reloadTrash refills
     * this list in place, and both the adapter and onPrepareMenu read it.
     */
    private val items = ArrayList<Any?>()
    private val adapter = MultiTypeAdapter()
    private lateinit var trashList: RecyclerView
    private lateinit var emptyStub: ViewStub
    private var spaceId: String? = null
    private var spaceName: String? = null
    /**
     * Taken from default shared preferences in onCreate, and 0 when nothing is stored under the
     * key.
     */
    internal var sortKey = 0
    /**
     * Subscription of the latest reload. onSubscribe disposes the previous one before storing the
     * new one, and onPause disposes and clears it, so at most one reload at a time can write to
     * items.
     */
    private var reloadDisposable: Disposable? = null

    override fun getTitleText(): String {
        // Formats the space name into the trash title string. spaceName stays null if the
        // arguments were missing.
        return getString(R.string.space_trash, spaceName)
    }

    override fun getDialogId(): Int {
        return 6225
    }

    override fun getMenuResId(): Int {
        return R.menu.cooperation_space_trash_menu
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        if (arguments != null) {
            spaceId = arguments!!.getString("co_space_id")
            spaceName = arguments!!.getString("co_space_name")
        }
        Tracker.trackEvent("SPACE", "Space_Trash_Page", "ShowPage", null)
        // With no space id there is nothing to query, so the hosting activity is finished. The
        // rest of onCreate still runs.
        if (TextUtils.isEmpty(spaceId) && evernoteActivity != null) {
            evernoteActivity!!.finish()
        }
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        sortKey = sharedPreferences.getInt("co_space_detail_sort_key", 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.cooperation_space_trash_activity, container, false)
        initToolbar(rootView.findViewById(R.id.toolbar))
        trashList = rootView.findViewById(R.id.cooperation_space_trash_list)
        emptyStub = rootView.findViewById(R.id.trash_empty)
        adapter.register(TrashTitle::class.java, TrashTitleBinder())
        adapter.setHasStableIds(true)
        val entryBinder = TrashEntryBinder()
        entryBinder.setOnItemClickListener(object : TrashEntryBinder.OnItemClickListener {
            override fun onItemClick(entry: TrashEntry) {
                // type 0 is a notebook, type 1 is a note
                if (entry.type == 0) {
                    val context = context
                    val spaceUrl = entry.spaceUrl
                    val inviteToken = entry.inviteToken
                    val guid = entry.guid
                    val stack = entry.stack
                    CooperationSpaceNotesActivity.start(context, spaceUrl, inviteToken, guid, stack, true)
                } else if (entry.type == 1) {
                    openNote(entry.guid)
                }
            }

        })
        adapter.register(TrashEntry::class.java, entryBinder)
        // The adapter gets the fragment's own items list. reloadTrash changes that list and then
        // calls notifyDataSetChanged.
        adapter.setItems(items)
        trashList.setLayoutManager(LinearLayoutManager(context))
        trashList.setAdapter(adapter)
        return rootView
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        // Any other item falls through to the superclass. This branch only asks for confirmation,
        // and the server request is sent from the positive button.
        if (itemId == R.id.clear_cooperation_space_trash) {
            Log.infoWithThrowable("coop_space: clear all Cooperation Spaces btn is clicked.", null)
            val ENAlertDialogBuilder = ENAlertDialogBuilder(mActivity)
            ENAlertDialogBuilder.setTitle(R.string.expunge_space_trash_dialog_title)
                .setMessage(R.string.expunge_space_trash_dialog_content)
                .setPositiveButton(R.string.confirm, DialogInterface.OnClickListener { dialog, id ->
                    if (SpaceNoteRequest.instance == null) {
                        synchronized(SpaceNoteRequest::class.java) {
                            SpaceNoteRequest.setInstance(SpaceNoteRequest())
                        }
                    }
                    val requester = SpaceNoteRequest.instance!!
                    requester.requestClearSpace(spaceId, object : RequestCallback {
                        override fun onSuccess() {
                            Log.infoWithThrowable("coop_space: clear all Cooperation Spaces succeed.", null)
                            // After a successful clear, a sync is requested and the trash list is
                            // reloaded from local data. The menu is then refreshed.
                            SyncService.requestSync(context, null, "clear coop space")
                            reloadTrash()

                            if (evernoteActivity != null) {
                                evernoteActivity!!.invalidateOptionsMenu()
                            }
                        }

                        override fun onFailure(error: RequestError.ApiError?) {
                            // The API error code is passed to ConvertUtils.handleErrorCode before
                            // the failure is logged with its message and code.
                            ConvertUtils.handleErrorCode(error!!.code)
                            Log.infoWithThrowable("coop_space: clear all Cooperation Spaces failed. " + error.message + " code : " + error.code, null)
                        }

                    })
                })
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show()

            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun getFragmentName(): String {
        return "CooperationSpaceTrashFragment"
    }

    private fun reloadTrash() {
        val spaceGuid = spaceId
        // Both queries run on the computation scheduler and deliver on the main thread. As a
        // result, the zip function and the observer below run on the main thread and may touch
        // views.
        val notebooks = androidx.appcompat.app.GeneralUtils.emptyListOnError(
            VelviTraNotebookHelper()
                .queryNotebooks(spaceGuid, true)
                .subscribeOn(RxSchedulers.computationScheduler())
                .observeOn(Rx.mainThread()),
            "VelviTraNotebookHelper()\n\u2026(Collections.emptyList())"
        )

        val notes = androidx.appcompat.app.GeneralUtils.emptyListOnError(
            VelviTraNoteHelper()
                .queryNotes(spaceGuid, true)
                .subscribeOn(RxSchedulers.computationScheduler())
                .observeOn(Rx.mainThread()),
            "VelviTraNoteHelper()\n    \u2026(Collections.emptyList())"
        )

        // zip pairs the notebook list with the note list, so the merged list is built only after
        // both queries have emitted.
        Observable
            .zip(notebooks, notes, object : BiFunction<MutableList<Any?>, MutableList<Any?>, List<Any?>> {
                @Throws(Exception::class)
                override fun apply(velviTraNotebooks: MutableList<Any?>, velviTraNotes: MutableList<Any?>): List<Any?> {
                    val allItems = mutableListOf<Any?>()
                    // Trash rows carry no dates, so the space's sort key cannot apply; they are ordered by name.
                    if (velviTraNotebooks != null) {
                        Collections.sort(velviTraNotebooks, NotebookComparator())
                    }
                    if (velviTraNotes != null) {
                        Collections.sort(velviTraNotes, NoteComparator())
                    }
                    // A group gets a header only when it has rows. For example, 2 notebooks and no
                    // notes give three rows: a type 1 header titled with the notebook string plus
                    // （2）, then the two notebooks. Notes use header type 2.
                    if (velviTraNotebooks != null && velviTraNotebooks.size > 0) {
                        val header = TrashTitle()
                        header.title = getString(R.string.notebook) + "（" + velviTraNotebooks.size + "）"
                        header.isDefault = false
                        header.type = 1
                        allItems.add(header)
                        allItems.addAll(velviTraNotebooks)
                    }
                    if (velviTraNotes != null && velviTraNotes.size > 0) {
                        val header = TrashTitle()
                        header.title = getString(R.string.notes) + "（" + velviTraNotes.size + "）"
                        header.isDefault = false
                        header.type = 2
                        allItems.add(header)
                        allItems.addAll(velviTraNotes)
                    }
                    return allItems
                }

            })
            .subscribe(object : Observer<List<Any?>> {
                // On failure, items keeps its previous rows and the adapter is not notified. Only
                // the menu is refreshed.
                override fun onError(t: Throwable) {
                    Log.infoWithThrowable("coop_space: loading space trash failed.", t)
                    if (evernoteActivity != null) {
                        evernoteActivity!!.invalidateOptionsMenu()
                    }
                }

                override fun onNext(allItems: List<Any?>) {
                    // Replaces the old rows wholesale. The adapter only redraws in onComplete.
                    items.clear()
                    items.addAll(allItems)
                }

                override fun onComplete() {
                    adapter.notifyDataSetChanged()
                    // Setting the stub visible is also what makes it inflate, so the empty view
                    // exists only after a reload has come back empty.
                    if (items.isEmpty()) {
                        // inflates the stub the first time, later shows the inflated view
                        emptyStub.visibility = View.VISIBLE
                    } else {
                        emptyStub.visibility = View.GONE
                    }

                    if (evernoteActivity != null) {
                        // Refreshing the menu makes onPrepareMenu check the clear action against
                        // the new items.
                        evernoteActivity!!.invalidateOptionsMenu()
                    }
                }

                override fun onSubscribe(d: Disposable) {
                    reloadDisposable?.dispose()
                    reloadDisposable = d
                }
            })
    }

    override fun onPrepareMenu(menu: Menu) {
        val item = menu.findItem(R.id.clear_cooperation_space_trash)
        // The clear action shows only while the trash has rows. Before the first reload completes,
        // items is empty, so the action stays hidden.
        item?.isVisible = !items.isEmpty()
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so changes made in screens opened from this list appear on
        // return.
        this.reloadTrash()
    }

    override fun onPause() {
        // Disposing stops an unfinished reload from updating items and views while the fragment is
        // paused.
        reloadDisposable?.dispose()
        reloadDisposable = null
        super.onPause()
    }

    /**
     * Opens a deleted note. It prefers the note store's intent (null when the note is not on the device). If that is null, it
     * falls back to a view-note action routed to the note activity class, with the guid as an
     * extra. Both paths mark the note as deleted and carry the space id.
     */
    fun openNote(guid: String?) {
        var intent = ServiceLocator.accountManager().account.getNoteStore().getNoteIntent(guid, true)
        if (intent == null) {
            intent = Intent("com.obnevio.action.VIEW_NOTE")
            intent.setClass(evernoteActivity, EldarenIntents.NoteRouter.getNoteActivity())
            intent.putExtra("note_guid", guid)
            intent.addFlags(67108864)
        }
        intent.putExtra("DELETED_NOTE", true)
        intent.putExtra("EXTRA_CO_SPACE_ID", spaceId)
        startActivity(intent)
    }
}
