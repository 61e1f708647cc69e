/*
 * Levels in ascending order; Logger2 compares them by this declaration order.
 */
package util.log

enum class LogLevel { DEBUG, INFO, ERROR, NONE }
