/*
 * Displays a list of workspaces with pull-to-refresh, an empty-state view and a menu for creating
 * a workspace or opening settings. The presenter built in createPresenter reads searchRequests,
 * which pairs the current query in searchState with a force-refresh flag that pulses on start and
 * on each workspace sync event. onStart subscribes to the presenter's states and onStop tears that
 * subscription down. States that are not loading feed the adapter and the lazily inflated empty
 * view. Creating a workspace returns through onActivityResult, which opens the new workspace's
 * detail screen and, when that screen returns, reloads the dashboard.
 */
package com.evernote.ui.workspace.list

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import androidx.annotation.MenuRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.evernote.client.SyncService
import com.evernote.client.SyncEvent
import com.evernote.database.dao.WorkspaceDataObject
import com.evernote.Pref
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.EvernotePreferenceActivity
import com.evernote.ui.ObservableFragment
import com.evernote.ui.RecyclerViewHeaderAdapter
import com.evernote.ui.widget.CustomSwipeRefreshLayout
import com.evernote.ui.workspace.create.CreateWorkspaceActivity
import com.evernote.ui.workspace.create.CreateWorkspaceTabletActivity
import com.evernote.ui.workspace.detail.WorkspaceDashboardLoader
import com.evernote.ui.workspace.detail.WorkspaceDashboardWebView
import com.evernote.ui.workspace.detail.WorkspaceDetailFragment
import com.evernote.util.ServiceLocator
import com.evernote.util.TabletUtils
import com.jakewharton.rxrelay2.BehaviorRelay
import com.obnevio.eldaren.R
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.functions.Predicate
import component.ComponentRegistry
import workspaces.WorkspacesListView
import workspaces.WorkspacesPresenter
import workspaces.WorkspacesState
import workspaces.WorkspaceSearchRequest
import mvi.MviPresenter
import dashboard.DashboardParams
import rx.RxUtil
import logging.Logger2 as Logger
import com.evernote.EvernoteComponent

/** Fragment for displaying the list of workspaces */
class WorkspacesListFragment : ObservableFragment(), WorkspacesListView {

    /**
     * Holds the latest search query and replays it to new subscribers; the "" default lets
     * combineLatest in searchRequests emit a first request before any query is typed.
     */
    private val searchState = BehaviorRelay.createDefault("")
    private lateinit var emptyViewStub: ViewStub
    private lateinit var emptyView: ViewGroup
    private lateinit var emptyImage: ImageView
    private lateinit var listView: RecyclerView
    private lateinit var listAdapter: RecyclerViewHeaderAdapter<WorkspaceDataObject>
    /**
     * Recreated in each onStart, because a CompositeDisposable that has been disposed in onStop
     * disposes anything added to it afterwards straight away.
     */
    private lateinit var disposables: CompositeDisposable
    private lateinit var workspaceDashboardLoader: WorkspaceDashboardLoader

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fetched once here so it is ready when onActivityResult handles the return from the
        // detail screen.
        workspaceDashboardLoader = ComponentRegistry.get(mActivity, EvernoteComponent::class.java).workspaceDashboardLoader()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        setCustomTitle((mActivity as EvernoteFragmentActivity).getString(R.string.workspaces))
        val rootView = inflater.inflate(R.layout.workspace_list_fragment, container, false) as ViewGroup
        toolbar = rootView.findViewById(R.id.toolbar)
        emptyViewStub = rootView.findViewById(R.id.empty_view)
        listView = rootView.findViewById(R.id.list)
        listView.layoutManager = LinearLayoutManager(mActivity)

        val refreshLayout: SwipeRefreshLayout = rootView.findViewById(R.id.pull_to_refresh_container)
        // Pull-to-refresh may only start when nothing can scroll further up. Direction -1 means
        // upward, so the gesture is blocked while the touched child or the list is scrolled down.
        refreshLayout.setOnChildScrollUpCallback(object : SwipeRefreshLayout.OnChildScrollUpCallback {
            override fun canChildScrollUp(parent: SwipeRefreshLayout, child: View?): Boolean {
                return if (child != null && child.canScrollVertically(-1)) {
                    true
                } else listView.canScrollVertically(-1)
            }
        })
        setupRefreshLayout(refreshLayout, this)
        // The adapter is only attached to listView once the first non-loading state arrives in
        // onStart, so no list is shown before the first result.
        listAdapter = WorkspacesListAdapter(this, emptyList())

        return rootView
    }

    override fun getDialogId(): Int {
        return 5625
    }

    override fun getFragmentName(): String {
        return "WorkspacesListFragment"
    }

    /**
     * Adds this screen's sync actions to the filter, then hands it to the activity only while
     * attached, since mActivity is used for that call.
     */
    override fun registerSyncActions(syncIntent: IntentFilter) {
        addSyncActions(syncIntent)
        if (isAttachedToActivity) {
            (mActivity as EvernoteFragmentActivity).setSyncIntentFilter(syncIntent)
        }
    }

    override fun onPresenterReady() {}

    override fun isDrawerEnabled(): Boolean {
        return false
    }

    override fun onKeyPressed(keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }

    override fun getProgressEndOffset(): Int {
        return CustomSwipeRefreshLayout.DEFAULT_PROGRESS_END_OFFSET
    }

    @MenuRes
    override fun getMenuResId(): Int {
        return R.menu.workspace_menu
    }

    /**
     * A sync error intent is consumed by showing its "message" extra and returning true. Any other
     * intent returns false so it is handled elsewhere.
     */
    override fun onFragmentIntent(context: Context, intent: Intent): Boolean {
        if (isSyncErrorIntent(intent)) {
            showSyncError(intent.getStringExtra("message"))
            return true
        }
        return false
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // emptyImage is only assigned in updateEmptyView, so a rotation before the first state
        // would otherwise read an uninitialized lateinit and throw.
        if (this::emptyImage.isInitialized) {
            emptyImage.visibility = emptyViewVisibility
        }
    }

    /*
     * Shows the empty view when there are no workspaces, inflating it on first use.
     * Its image follows the dark theme pref.
     */
    private fun updateEmptyView(isEmpty: Boolean) {
        // A ViewStub can be inflated only once, so it is inflated on the first call and the
        // resulting view is reused afterwards.
        if (!this::emptyView.isInitialized) {
            emptyView = emptyViewStub.inflate() as ViewGroup
        }
        emptyImage = emptyView.findViewById(R.id.imageView)
        // The drawable is picked from the dark-theme pref each time the empty state is refreshed.
        emptyImage.setImageResource(if (Pref.USE_DARK_THEME.value()) R.drawable.vd_empty_space_image_dark else R.drawable.vd_empty_space_image_light)
        emptyImage.visibility = emptyViewVisibility
        emptyView.visibility = if (isEmpty) View.VISIBLE else View.GONE
    }

    // The empty image is shown on tablets and in portrait orientation only
    private val emptyViewVisibility: Int
        get() {
        // Example: a tablet always shows the image; a phone shows it in portrait and hides it in
        // landscape. If the fragment has no context, the orientation check fails and the result is
        // GONE.
        if (TabletUtils.isTablet()) {
            return View.VISIBLE
        } else {
            val configuration = context?.resources?.configuration
            return if (configuration?.orientation == Configuration.ORIENTATION_PORTRAIT) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
    }
        
    /** Creates the presenter backing this screen */
    override fun createPresenter(): MviPresenter {
        // onStart casts presenter to WorkspacesPresenter, so this method must keep returning that
        // type.
        val prefs = ServiceLocator.prefs()
        val workspaceDao = account.workspaceDao()
        return WorkspacesPresenter(prefs, workspaceDao)
    }

    /** Search requests for the presenter, emitted again with a forced refresh on sync events */
    override fun searchRequests(): Observable<WorkspaceSearchRequest> {
        // Ignores its input and expands every trigger into true followed by false, so each refresh
        // request is followed by a normal one.
        class ForceRefreshSequence : io.reactivex.functions.Function<Boolean, ObservableSource<Boolean>> {
            override fun apply(forceRefresh: Boolean): ObservableSource<Boolean> {
                return Observable.just(true, false)
            }
        }

        // response is only used as a mapper for the forceRefresh event
        class SyncEventToTrueMapper : io.reactivex.functions.Function<SyncEvent.WorkspaceEvent, Boolean> {
            override fun apply(response: SyncEvent.WorkspaceEvent): Boolean {
                return true
            }
        }

        // Example: start gives true,false; a later sync event gives true,false again.
        // distinctUntilChanged drops repeats, so a query change between pulses keeps the latest
        // false.
        val forceRefresh: Observable<Boolean> = SyncService.observeSyncEvent(SyncEvent.WorkspaceEvent::class.java)
            .map(SyncEventToTrueMapper())
            .startWith(true)
            .flatMap(ForceRefreshSequence(), false, Integer.MAX_VALUE)
            .distinctUntilChanged()

        // Emits on every change of either input, e.g. ("",true), ("",false), then ("abc",false)
        // after a query and ("abc",true), ("abc",false) after a sync event. The middle argument is
        // always "".
        return Observable.combineLatest(searchState, forceRefresh,
            object : BiFunction<String, Boolean, WorkspaceSearchRequest> {
                override fun apply(query: String, forceRefresh: Boolean): WorkspaceSearchRequest {
                    return WorkspaceSearchRequest(query, "", forceRefresh)
                }
            }
        )
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // 9737 is the request code used by the create-space menu action. Only a successful
            // result carrying data marks workspaces as no longer empty and continues.
            9737 -> if (resultCode == Activity.RESULT_OK && data != null) {
                ServiceLocator.prefs().workspacesEmpty().set(false)
                // Missing extras fall back to "", so the detail fragment is still created.
                val guid = data.getStringExtra("EXTRA_CREATED_WORKSPACE_GUID") ?: ""
                val name = data.getStringExtra("EXTRA_CREATED_WORKSPACE_NAME") ?: ""
                val fragment = WorkspaceDetailFragment.newInstance(account, guid, name)
                // Starting the detail screen with 9738 routes its return to the dashboard reload
                // below.
                startFragmentForResult(this, fragment, 9738, null)
                ServiceLocator.tracker().trackEvent("space-created", "success", "1")
            }

            // Runs whenever the detail screen returns, whatever its result code.
            9738 -> workspaceDashboardLoader.load(
                WorkspaceDashboardWebView.getInstance(mActivity), DashboardParams.from(mActivity))
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.create_space -> {
                // Tablets and phones use different creation activities, but both report back under
                // 9737.
                val intent = if (TabletUtils.isTablet()) Intent(mActivity, CreateWorkspaceTabletActivity::class.java)
                else Intent(mActivity, CreateWorkspaceActivity::class.java)
                startActivityForResult(intent, 9737)
                true
            }
            R.id.settings -> {
                val intent = Intent(mActivity, EvernotePreferenceActivity::class.java)
                startActivity(intent)
                true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }


    override fun onStart() {
        super.onStart()
        // The presenter's state stream is subscribed here and disposed in onStop, so the UI is
        // only updated while the fragment is started.
        disposables = CompositeDisposable()
        val workspacesPresenter = presenter as WorkspacesPresenter
        val disposable = RxUtil.applySchedulers(workspacesPresenter.observeState()
            .doOnNext(object : Consumer<WorkspacesState> {
                override fun accept(state: WorkspacesState) {
                    if (Logger.isLoggable(3, null)) {
                        Logger.log(3, null, null, "XDXDXDXDXD state $state")
                    }
                }
            }))
            .doOnNext(object : Consumer<WorkspacesState> {
                override fun accept(state: WorkspacesState) {
                    when {
                        state.error != null -> if (Logger.isLoggable(3, null)) {
                            Logger.log(3, null, null, "XDXDXDXDXD Error ${state.error}")
                        }
                        state.isLoading -> if (Logger.isLoggable(3, null)) {
                            Logger.log(3, null, null, "XDXDXDXDXD Progress")
                        }
                        else -> if (Logger.isLoggable(3, null)) {
                            Logger.log(3, null, null, "XDXDXDXDXD Arrays ${state.workspaces}")
                        }
                    }
                }
            })
            .filter(object : Predicate<WorkspacesState> {
                // Loading states are dropped, so the list and the empty view change only on a
                // final result.
                override fun test(state: WorkspacesState): Boolean {
                    return !state.isLoading
                }
            })
            .subscribe(object : Consumer<WorkspacesState> {
                override fun accept(state: WorkspacesState) {
                    refreshLayout?.setProgressViewEndTarget(true, CustomSwipeRefreshLayout.DEFAULT_PROGRESS_END_OFFSET)
                    updateEmptyView(state.workspaces.isEmpty())
                    // Attaches the adapter on the first delivered state, matching the deferral in
                    // onCreateView.
                    if (listView.adapter == null) {
                        listView.adapter = listAdapter
                    }
                    // A new layout listener is added for each state that asks to scroll to the
                    // top.
                    if (state.scrollToTop) {
                        listView.addOnLayoutChangeListener(WorkspacesListLayoutListener())
                    }
                    // Items are set after the empty view is updated, so an empty list and its
                    // empty state appear together.
                    listAdapter.setItems(state.workspaces)
                }
            })
        disposables.add(disposable)
    }

    override fun onStop() {
        // Ends the state subscription before stopping, so no state handler touches the views while
        // the fragment is stopped.
        disposables.dispose()
        super.onStop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
