package app.rx.adapter

import kotlin.random.Random

open class RxCallAdapterFactory : kotlin.internal.jdk7.JDK7PlatformImplementations() {
    override fun defaultPlatformRandom(): Random = kotlin.random.jdk8.PlatformThreadLocalRandom()
}
