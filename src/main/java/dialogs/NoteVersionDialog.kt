/*
 * Shows a note's versions in a plain dialog. onCreate builds the list, fetches one page of
 * versions off the main thread and fills the adapter on the main thread. onStop disposes that
 * fetch so that a late result doesn't update the stopped dialog.
 */
package dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.client.AbstractAccount
import com.evernote.ui.note.noteversion.HistoryListAdapter
import com.evernote.ui.note.noteversion.HistoryListFragment
import com.obnevio.eldaren.R
import com.obnevio.library.http.MaterialApi
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import ixtera.getOrCreateApi

/**
 * The newest saved versions of note [noteGuid] in a dialog (one page of the version list service), for accounts
 * without the full note history screen.
 */
class NoteVersionDialog(context: Context, private val noteGuid: String?, private val account: AbstractAccount) :
    Dialog(context) {

    private var loading: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.note_history)
        val adapter = HistoryListAdapter(context)
        val list = RecyclerView(context)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        setContentView(list)
        // Without a guid the list stays empty and no request is made.
        val guid = noteGuid ?: return
        val info = account.info()
        adapter.showLoading()
        loading = Single.fromCallable {
            // Asks for at most PAGE_SIZE versions up to the current time. A null body is passed to
            // parseVersions as it is.
            val body = getOrCreateApi()
                .fetchVersionList(info.shardId, guid, System.currentTimeMillis(), HistoryListFragment.PAGE_SIZE, info.authToken, MaterialApi.currentAccountType)
                .execute().body()?.string()
            HistoryListFragment.parseVersions(body)
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ versions ->
                adapter.notes = versions
                adapter.notifyDataSetChanged()
                adapter.showLoadOver()
            }, { adapter.showLoadOver() })
    }

    override fun onStop() {
        loading?.dispose()
        super.onStop()
    }
}
