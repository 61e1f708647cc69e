/*
 * Pages through a note's saved versions, oldest last, and shows them in a RecyclerView whose
 * adapter reads the fragment's versions list. loadPage sends each request with the ts of the last
 * version already shown as its offset, so each page picks up where the one before ended. The
 * request and JSON parsing run on an io thread, and results are added on the main thread. The
 * loadedAll flag and the loading Disposable together keep a second request from starting while one
 * is open, and stop requests once a short page has shown the list is complete.
 */
package com.evernote.ui.note.noteversion

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.note.bean.NoteVersion
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obnevio.eldaren.R
import com.obnevio.library.http.MaterialApi
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import ixtera.getOrCreateApi
import logging.Logger2 as Logger
import org.json.JSONArray
import org.json.JSONObject

/**
 * The saved versions of one note (argument "GUID"), newest first, loaded a page at a time from the version list
 * service as the list is scrolled to its end.
 */
class HistoryListFragment : EvernoteFragment() {

    private lateinit var adapter: HistoryListAdapter
    private val versions = ArrayList<NoteVersion>()
    /**
     * Set while a page request exists; disposed in onDestroyView so a late reply does not touch a
     * discarded adapter.
     */
    private var loading: Disposable? = null
    /**
     * Once true, loadPage does nothing for the rest of this fragment's life.
     */
    private var loadedAll = false

    override fun getTitleText(): String? = getString(R.string.note_history)

    override fun getFragmentName(): String = "HistoryListFragment"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val list = RecyclerView(inflater.context)
        list.layoutManager = LinearLayoutManager(inflater.context)
        adapter = HistoryListAdapter(inflater.context)
        // The rows come from versions, which loadPage only appends to.
        adapter.notes = versions
        list.adapter = adapter
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // The footer row in sight asks for the next page.
                if (!recyclerView.canScrollVertically(1)) {
                    loadPage()
                }
            }
        })
        // First page, with the offset taken from the current time because versions is still empty.
        loadPage()
        return list
    }

    override fun onDestroyView() {
        loading?.dispose()
        super.onDestroyView()
    }

    /** Loads the versions older than the last one shown (from now for the first page). */
    private fun loadPage() {
        // Scroll events arrive many times while at the bottom; this guard drops them while a
        // request is still open or after the last page.
        if (loadedAll || loading?.isDisposed == false) {
            return
        }
        val guid = arguments?.getString("GUID") ?: return
        val info = account.info()
        // The versions are newest first, so the last entry is the oldest shown, and its ts bounds
        // the next page.
        val offset = if (versions.isEmpty()) System.currentTimeMillis() else versions[versions.size - 1].getTs()
        adapter.showLoading()
        loading = Single.fromCallable {
            // A synchronous call, made on the io scheduler. A null body becomes an empty page,
            // which counts as the last page.
            val body = getOrCreateApi()
                .fetchVersionList(info.shardId, guid, offset, PAGE_SIZE, info.authToken, MaterialApi.currentAccountType)
                .execute().body()?.string()
            parseVersions(body)
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ page ->
                versions.addAll(page)
                // A short page means there is nothing older. For example, 12 < 20 ends loading. A
                // full page of exactly 20 leads to one more request, and an empty reply (0 < 20)
                // then ends it.
                loadedAll = page.size < PAGE_SIZE
                adapter.notifyDataSetChanged()
                if (loadedAll) adapter.showLoadOver() else adapter.showLoadMore()
            }, { e ->
                Logger.recover.log(6, null, e, "HistoryListFragment could not load versions")
                // loadedAll stays false, so the next scroll to the end tries the same offset
                // again.
                adapter.showLoadMore()
            })
    }

    companion object {
        internal const val PAGE_SIZE = 20

        /** A page of the version list: a JSON array of versions, either the whole body or under "data". */
        internal fun parseVersions(body: String?): List<NoteVersion> {
            if (body.isNullOrEmpty()) {
                return emptyList()
            }
            // Accepts a bare array, or an object holding the array under "data". An object without
            // "data" gives an empty page. Text that is not JSON throws here, which reaches the
            // error branch above.
            val array: JSONArray = if (body.trimStart().startsWith("[")) JSONArray(body)
            else JSONObject(body).optJSONArray("data") ?: JSONArray()
            // Gson fills each NoteVersion by its field names: ts, snapshot, desc, userInfos.
            return Gson().fromJson(array.toString(), object : TypeToken<List<NoteVersion>>() {}.type)
        }
    }
}
