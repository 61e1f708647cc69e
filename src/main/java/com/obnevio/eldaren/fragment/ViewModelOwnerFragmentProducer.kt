/*
 * Returns the fragment given at construction on every call; nothing is created or looked up.
 */
package com.obnevio.eldaren.fragment

import androidx.fragment.app.Fragment
import kotlin.jvm.functions.Function0

class ViewModelOwnerFragmentProducer constructor(private val fragment: Fragment) : Function0<Fragment> {
    override fun invoke(): Fragment = fragment
}
