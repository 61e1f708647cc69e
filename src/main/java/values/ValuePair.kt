package values

/** Two int values. */
data class ValuePair(val first: Int, val second: Int)
