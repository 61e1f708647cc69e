/*
 * Two sort directions, old-to-new and new-to-old, with no associated values.
 */
package eldaren.model

enum class SortOrder {
    SORT_OLD2NEW, SORT_NEW2OLD
}
