/*
 * Holds one of two values, a Left or a Right, never both.
 */
package app.common

// Either 类定义
sealed class Either<out L, out R> {
    data class Left<out L>(val value: L) : Either<L, Nothing>()
    data class Right<out R>(val value: R) : Either<Nothing, R>()
}
