/*
 * Reads the ViewModelStore from the producer's result on each call; a result that is no
 * ViewModelStoreOwner fails the cast.
 */
package com.obnevio.eldaren.fragment

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.jvm.functions.Function0

class ViewModelOwnerStoreProducer constructor(private val ownerProducer: () -> Any) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore = (ownerProducer() as ViewModelStoreOwner).viewModelStore
}
