// Stand-in for Paging 3's PagingData: one generation of paged data; its session loads pages from a PagingSource as the list nears either end.
package androidx.paging

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * None
 */
class PagingData<T : Any> internal constructor(internal val session: PagingSession<*, T>)

internal interface SessionListener<T : Any> {
    /** The whole list was (re)loaded. */
    fun onRefreshed(items: List<T>)

    /** [items] were inserted at [position]. */
    fun onInserted(position: Int, items: List<T>)

    fun onLoadStates(states: CombinedLoadStates)
}

internal class PagingSession<Key : Any, Value : Any>(
    private val config: PagingConfig,
    private val source: PagingSource<Key, Value>,
    private val initialKey: Key?,
    private val onInvalidated: () -> Unit
) {
    private val pages = ArrayList<PagingSource.LoadResult.Page<Key, Value>>()
    private var started = false
    private var refreshState: LoadState = LoadState.NotLoading(false)
    private var prependState: LoadState = LoadState.NotLoading(false)
    private var appendState: LoadState = LoadState.NotLoading(false)
    private var lastHint: Int? = null
    private var scope: CoroutineScope? = null
    private var listener: SessionListener<Value>? = null
    val invalidation = CompletableDeferred<Unit>()

    init {
        source.registerInvalidatedCallback { invalidate() }
    }

    /**
     * Only loaded values appear here, with no null placeholders even when enablePlaceholders is
     * on. Paging 3 adds placeholders when a page reports itemsBefore or itemsAfter.
     */
    val items: List<Value>
        get() = pages.flatMap { it.data }

    val loadStates: CombinedLoadStates
        get() = CombinedLoadStates(refreshState, prependState, appendState)

    fun state(): PagingState<Key, Value> = PagingState(ArrayList(pages), lastHint, config)

    /** Loads run in [scope] and their results go to [listener] until another attach. */
    fun attach(scope: CoroutineScope, listener: SessionListener<Value>) {
        this.scope = scope
        this.listener = listener
        if (!started) {
            started = true
            load(Kind.REFRESH)
        }
    }

    fun detach(listener: SessionListener<Value>) {
        if (this.listener === listener) {
            this.listener = null
            this.scope = null
        }
    }

    fun invalidate() {
        if (invalidation.complete(Unit)) {
            onInvalidated()
        }
    }

    /** The list asked for [position] out of [count] items: fetch the next or previous page when near an end. */
    fun hint(position: Int, count: Int) {
        lastHint = position
        if (position >= count - 1 - config.prefetchDistance) {
            load(Kind.APPEND)
        }
        if (position <= config.prefetchDistance) {
            load(Kind.PREPEND)
        }
    }

    fun retry() {
        when {
            refreshState is LoadState.Error -> load(Kind.REFRESH, retry = true)
            else -> {
                if (prependState is LoadState.Error) load(Kind.PREPEND, retry = true)
                if (appendState is LoadState.Error) load(Kind.APPEND, retry = true)
            }
        }
    }

    private enum class Kind { REFRESH, PREPEND, APPEND }

    private fun state(kind: Kind): LoadState = when (kind) {
        Kind.REFRESH -> refreshState
        Kind.PREPEND -> prependState
        Kind.APPEND -> appendState
    }

    private fun setState(kind: Kind, state: LoadState) {
        when (kind) {
            Kind.REFRESH -> refreshState = state
            Kind.PREPEND -> prependState = state
            Kind.APPEND -> appendState = state
        }
        listener?.onLoadStates(loadStates)
    }

    private fun load(kind: Kind, retry: Boolean = false) {
        val scope = scope ?: return
        if (invalidation.isCompleted) return
        val current = state(kind)
        if (current is LoadState.Loading || (current is LoadState.Error && !retry)) return
        if (kind != Kind.REFRESH && refreshState !is LoadState.NotLoading) return
        if (kind != Kind.REFRESH && (pages.isEmpty() || current.endOfPaginationReached)) return
        val params: PagingSource.LoadParams<Key> = when (kind) {
            Kind.REFRESH -> PagingSource.LoadParams.Refresh(initialKey, config.initialLoadSize, config.enablePlaceholders)
            // This stub loads again from whatever key the edge page gives, even one already used.
            // Paging 3 throws when two pages in a row give the same prevKey or nextKey, unless the
            // source allows key reuse.
            Kind.PREPEND -> PagingSource.LoadParams.Prepend(pages.first().prevKey ?: return, config.pageSize, config.enablePlaceholders)
            Kind.APPEND -> PagingSource.LoadParams.Append(pages.last().nextKey ?: return, config.pageSize, config.enablePlaceholders)
        }
        setState(kind, LoadState.Loading)
        scope.launch {
            val result = try {
                source.load(params)
            } catch (e: CancellationException) {
                setState(kind, current)
                throw e
            }
            if (invalidation.isCompleted) return@launch
            when (result) {
                is PagingSource.LoadResult.Error -> setState(kind, LoadState.Error(result.throwable))
                is PagingSource.LoadResult.Page -> applyPage(kind, result)
            }
        }
    }

    private fun applyPage(kind: Kind, page: PagingSource.LoadResult.Page<Key, Value>) {
        when (kind) {
            Kind.REFRESH -> {
                pages.clear()
                pages.add(page)
                listener?.onRefreshed(items)
                refreshState = LoadState.NotLoading(false)
                prependState = LoadState.NotLoading(page.prevKey == null)
                appendState = LoadState.NotLoading(page.nextKey == null)
                listener?.onLoadStates(loadStates)
            }
            Kind.PREPEND -> {
                pages.add(0, page)
                listener?.onInserted(0, page.data)
                setState(kind, LoadState.NotLoading(page.prevKey == null))
            }
            Kind.APPEND -> {
                val position = items.size
                pages.add(page)
                listener?.onInserted(position, page.data)
                setState(kind, LoadState.NotLoading(page.nextKey == null))
            }
        }
        // Nothing on screen asks for more when the list is still empty, so keep going.
        if (items.isEmpty()) {
            load(Kind.APPEND)
        }
    }
}
