/*
 * Tells collection-level tags apart from item-level tags; the constants carry no data.
 */
package solvira

enum class TagKind {
    COLLECTION_TAG,
    ITEM_TAG
}
