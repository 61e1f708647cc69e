package app.init

import vo.a0_2

/**
 * Implementations supply the initializer as an a0_2 carrying a String.
 */
interface InitializerFactory {
    fun generateInitializer(): a0_2<String>
}
