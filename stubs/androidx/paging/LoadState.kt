// Stand-in for Paging 3's LoadState and CombinedLoadStates: whether a refresh, prepend or append is idle, loading or failed.
package androidx.paging

sealed class LoadState(val endOfPaginationReached: Boolean) {

    class NotLoading(endOfPaginationReached: Boolean) : LoadState(endOfPaginationReached) {
        override fun equals(other: Any?): Boolean =
            other is NotLoading && other.endOfPaginationReached == endOfPaginationReached

        override fun hashCode(): Int = endOfPaginationReached.hashCode()

        override fun toString(): String = "NotLoading(endOfPaginationReached=$endOfPaginationReached)"
    }

    object Loading : LoadState(false) {
        override fun toString(): String = "Loading(endOfPaginationReached=false)"
    }

    class Error(val error: Throwable) : LoadState(false) {
        override fun equals(other: Any?): Boolean = other is Error && other.error == error

        override fun hashCode(): Int = error.hashCode()

        override fun toString(): String = "Error(endOfPaginationReached=false, error=$error)"
    }
}

/**
 * Unlike Paging's CombinedLoadStates, this stub has no source or mediator states, only the three
 * combined ones.
 */
class CombinedLoadStates(
    val refresh: LoadState,
    val prepend: LoadState,
    val append: LoadState
) {
    override fun equals(other: Any?): Boolean =
        other is CombinedLoadStates && other.refresh == refresh && other.prepend == prepend && other.append == append

    override fun hashCode(): Int = (refresh.hashCode() * 31 + prepend.hashCode()) * 31 + append.hashCode()

    override fun toString(): String = "CombinedLoadStates(refresh=$refresh, prepend=$prepend, append=$append)"
}
