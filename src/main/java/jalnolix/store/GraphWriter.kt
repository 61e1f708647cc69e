package jalnolix.store

import java.io.IOException

/**
 * Writes graph records to the local database.
 */
interface GraphWriter<T> {

    /**
     * In the implementations shown, each call applies the list in one transaction and returns
     * whether it committed.
     */
    @Throws(IOException::class)
    fun insert(updates: List<T>): Boolean

    @Throws(IOException::class)
    fun delete(updates: List<T>): Boolean
}
