/*
 * Returns the ViewModelStore of whatever the producer yields; the cast throws ClassCastException
 * if that is not a ViewModelStoreOwner.
 */
package com.obnevio.eldaren.fragment

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.jvm.functions.Function0

class ParentStoreProducer constructor(private val ownerProducer: () -> Any) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore = (ownerProducer() as ViewModelStoreOwner).viewModelStore
}
