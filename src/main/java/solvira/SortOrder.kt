/*
 * Names the two sort directions; neither constant carries a code or a label.
 */
package solvira

enum class SortOrder {
    ASC,
    DESC
}
