package common

/** A bare event with no data, such as "stop now". */
object Signal
