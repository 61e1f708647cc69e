/*
 * Turns the attached view's search requests into list states. attachView feeds the requests
 * through switchMap into a BehaviorRelay, so a newer request drops the result of the load still
 * running, and observeState gives each subscriber the latest state at once. When load does not
 * skip a request as a repeat, it first emits a loading copy of the current state. It then emits
 * the workspaces read on the io scheduler, or on failure the old workspaces with the error.
 */
package workspaces

import com.evernote.database.dao.WorkspaceDao
import com.evernote.preferences.PreferencesHelper
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import mvi.MviPresenter

/** Loads the account's workspaces for the list view's search requests and publishes them as [WorkspacesState]s. */
class WorkspacesPresenter(private val prefs: PreferencesHelper, private val workspaceDao: WorkspaceDao) : MviPresenter {

    private val state = BehaviorRelay.createDefault(WorkspacesState(isLoading = true))
    private var disposable: Disposable? = null
    private var lastRequest: WorkspaceSearchRequest? = null

    override fun attachView(view: Any) {
        // Disposing the old subscription first keeps a second attachView from leaving two
        // subscriptions that both feed the relay.
        disposable?.dispose()
        disposable = (view as WorkspacesListView).searchRequests()
            .switchMap { request -> load(request) }
            .subscribe(state)
    }

    override fun detachView() {
        disposable?.dispose()
        disposable = null
    }

    fun observeState(): Observable<WorkspacesState> = state

    private fun load(request: WorkspaceSearchRequest): Observable<WorkspacesState> {
        val previous = lastRequest
        val current = state.value ?: WorkspacesState()
        // The same query without a forced refresh keeps the workspaces already loaded.
        if (!request.forceRefresh && previous != null && previous.query == request.query && !current.isLoading) {
            return Observable.empty()
        }
        lastRequest = request
        // Example: after a load for "a", a request for "b" sets scrollToTop to true, while a
        // forced reload of "a" leaves it false.
        val scrollToTop = previous == null || previous.query != request.query
        return Observable.fromCallable {
            val workspaces = workspaceDao.getWorkspaces(request.query)
            if (request.query.isEmpty()) {
                prefs.workspacesEmpty().set(workspaces.isEmpty())
            }
            WorkspacesState(workspaces, false, null, scrollToTop)
        }
            .subscribeOn(Schedulers.io())
            .onErrorReturn { error -> current.copy(isLoading = false, error = error, scrollToTop = false) }
            .startWith(current.copy(isLoading = true, error = null, scrollToTop = false))
    }
}
