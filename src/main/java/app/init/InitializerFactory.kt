package app.init

import io.reactivex.Single

/**
 * Implementations supply the initializer as a Single carrying a String.
 */
interface InitializerFactory {
    fun generateInitializer(): Single<String>
}
