package fetcher

import com.evernote.client.AbstractAccount
import com.evernote.client.SyncService
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import limits.NotebookRestrictions
import notefetch.FetchResult

/**
 * Fetches a note of the account anew from the server: the account is synced off the UI thread,
 * which brings the note (own, linked or business) up to date, and the callback gets the result on
 * the UI thread, with the error when the sync failed.
 */
class NoteFetcher(private val account: AbstractAccount) {

    interface Callback {
        fun onFetched(result: FetchResult)
    }

    fun fetchNote(guid: String?, isLinked: Boolean, linkedNotebookGuid: String?, restrictions: NotebookRestrictions?,
                  isBusiness: Boolean, callback: Callback) {
        Completable.fromAction { SyncService.forceRefresh(account) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ callback.onFetched(FetchResult(guid, null)) }, { callback.onFetched(FetchResult(guid, it)) })
    }
}
