/*
 * Overrides Kotlin's internal JDK7 platform implementation so that defaultPlatformRandom returns
 * the jdk8 thread-local random.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package app.rx.adapter

import kotlin.random.Random

open class RxCallAdapterFactory : kotlin.internal.jdk7.JDK7PlatformImplementations() {
    override fun defaultPlatformRandom(): Random = kotlin.random.jdk8.PlatformThreadLocalRandom()
}
