package tracking

/** A count. */
data class CounterValue(val count: Int)
