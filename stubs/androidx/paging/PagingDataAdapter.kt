// Stand-in for Paging 3's PagingDataAdapter: a RecyclerView adapter that shows the items of the PagingData submitted to it and reports load states.
package androidx.paging

import android.os.Handler
import android.os.Looper
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.selects.select
import kotlinx.coroutines.withContext

abstract class PagingDataAdapter<T : Any, VH : RecyclerView.ViewHolder>(
    private val diffCallback: DiffUtil.ItemCallback<T>
) : RecyclerView.Adapter<VH>() {

    private var items: List<T> = emptyList()
    private var session: PagingSession<*, T>? = null
    private var replaced: CompletableDeferred<Unit>? = null
    private var loadStates = CombinedLoadStates(
        LoadState.NotLoading(false), LoadState.NotLoading(false), LoadState.NotLoading(false)
    )
    private val loadStateListeners = CopyOnWriteArrayList<(CombinedLoadStates) -> Unit>()
    private val mainHandler = Handler(Looper.getMainLooper())

    private val listener = object : SessionListener<T> {
        override fun onRefreshed(items: List<T>) = show(items)

        override fun onInserted(position: Int, items: List<T>) {
            val list = ArrayList(this@PagingDataAdapter.items)
            list.addAll(position, items)
            this@PagingDataAdapter.items = list
            notifyItemRangeInserted(position, items.size)
        }

        override fun onLoadStates(states: CombinedLoadStates) {
            if (states != loadStates) {
                loadStates = states
                loadStateListeners.forEach { it(states) }
            }
        }
    }

    /**
     * Shows [pagingData] and loads its pages while it is current. Returns when its data is
     * invalidated (a refresh), or when newer data is submitted.
     */
    suspend fun submitData(pagingData: PagingData<T>) {
        withContext(Dispatchers.Main.immediate) {
            replaced?.complete(Unit)
            session?.detach(listener)
            val mine = CompletableDeferred<Unit>()
            replaced = mine
            val newSession = pagingData.session
            session = newSession
            coroutineScope {
                if (newSession.items.isNotEmpty() || items.isNotEmpty()) show(newSession.items)
                listener.onLoadStates(newSession.loadStates)
                newSession.attach(this, listener)
                select<Unit> {
                    mine.onAwait { }
                    newSession.invalidation.onAwait { }
                }
                newSession.detach(listener)
                coroutineContext[kotlinx.coroutines.Job]?.children?.forEach { it.cancel() }
            }
        }
    }

    private fun show(newItems: List<T>) {
        val old = items
        val result = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = old.size
            override fun getNewListSize() = newItems.size
            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
                diffCallback.areItemsTheSame(old[oldItemPosition], newItems[newItemPosition])
            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) =
                diffCallback.areContentsTheSame(old[oldItemPosition], newItems[newItemPosition])
        })
        items = ArrayList(newItems)
        result.dispatchUpdatesTo(this)
    }

    /**
     * The item at [position]; asking for it also lets the next or previous page load. As in Paging, the hint reaches
     * the loader after the bind, so a load's state change does not notify the list while it lays out.
     */
    protected fun getItem(position: Int): T? {
        val current = session
        val count = items.size
        if (current != null) mainHandler.post { if (session === current) current.hint(position, count) }
        return items[position]
    }

    override fun getItemCount(): Int = items.size

    /** Reloads the data from a new PagingSource. */
    fun refresh() {
        session?.invalidate()
    }

    /** Repeats the loads that failed. */
    fun retry() {
        session?.retry()
    }

    fun addLoadStateListener(listener: (CombinedLoadStates) -> Unit) {
        loadStateListeners.add(listener)
        listener(loadStates)
    }

    fun removeLoadStateListener(listener: (CombinedLoadStates) -> Unit) {
        loadStateListeners.remove(listener)
    }

    /** This adapter followed by [footer], which shows the append load state. */
    fun withLoadStateFooter(footer: LoadStateAdapter<*>): ConcatAdapter {
        addLoadStateListener { footer.loadState = it.append }
        return ConcatAdapter(this, footer)
    }
}
