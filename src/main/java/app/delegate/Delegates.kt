package app.delegate

/**
 * Returns a delegate for a non-null property that has to be assigned before it is read.
 */
fun <T : Any> notNull(): ReadWriteProperty<Any?, T> = NotNullVar()
