package tracking

/** One measured value. */
data class PointValue(val value: Double)
