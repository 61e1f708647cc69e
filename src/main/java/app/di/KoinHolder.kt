/*
 * Gives implementers access to a Koin container instance.
 */
package app.di

interface KoinHolder {
    fun getKoin(): org.koin.core.Koin
}
