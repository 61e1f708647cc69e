/*
 * Supplies a LogManager; implementations decide how it is created or shared.
 */
package app.logging

interface LogManagerProvider {
    fun getLogManager(): LogManager
}
