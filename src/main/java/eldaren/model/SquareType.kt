/*
 * Three square tabs, where each companion predicate just tests equality with one constant and is
 * equivalent to writing type == X.
 */
package eldaren.model

enum class SquareType {
    SQUARE_FOLLOW,
    SQUARE_FIND,
    SQUARE_SHOP;

    companion object {
        fun isFind(type: SquareType): Boolean {
            return type == SQUARE_FIND
        }

        fun isFollow(type: SquareType): Boolean {
            return type == SQUARE_FOLLOW
        }

        fun isShop(type: SquareType): Boolean {
            return type == SQUARE_SHOP
        }
    }
}
