/*
 * Three kinds of record change (insert, delete and update), with no payload.
 */
package eldaren.model

enum class RecordChangeType {
    INSERT, DELETE, UPDATE
}
