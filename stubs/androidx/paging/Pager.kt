// Stand-in for Paging 3's Pager and cachedIn: a flow that emits a new PagingData each time the data is invalidated or refreshed.
package androidx.paging

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.shareIn

class Pager<Key : Any, Value : Any> @JvmOverloads constructor(
    config: PagingConfig,
    initialKey: Key? = null,
    pagingSourceFactory: () -> PagingSource<Key, Value>
) {
    val flow: Flow<PagingData<Value>> = channelFlow {
        val invalidated = Channel<Unit>(Channel.CONFLATED)
        var key = initialKey
        while (true) {
            val source = pagingSourceFactory()
            val session = PagingSession(config, source, key) { invalidated.trySend(Unit) }
            send(PagingData(session))
            invalidated.receive()
            key = source.getRefreshKey(session.state())
        }
    }
}

/** Shares the latest PagingData in [scope], so a new collector gets the pages already loaded. */
fun <T : Any> Flow<PagingData<T>>.cachedIn(scope: CoroutineScope): Flow<PagingData<T>> =
    shareIn(scope, SharingStarted.Lazily, replay = 1)
