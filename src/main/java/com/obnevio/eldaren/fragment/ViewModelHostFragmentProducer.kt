/*
 * Always returns the fragment passed in; nothing is created or looked up.
 */
package com.obnevio.eldaren.fragment

import androidx.fragment.app.Fragment
import kotlin.jvm.functions.Function0

class ViewModelHostFragmentProducer  constructor(private val fragment: Fragment) : Function0<Fragment> {
    override fun invoke(): Fragment = fragment

}
