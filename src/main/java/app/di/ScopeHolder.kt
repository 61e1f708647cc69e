/*
 * Extends KoinHolder with access to a Koin scope.
 */
package app.di

interface ScopeHolder: KoinHolder {
    fun getScope(): org.koin.core.scope.Scope
}
