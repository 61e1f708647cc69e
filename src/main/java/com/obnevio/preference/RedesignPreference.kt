/*
 * A Preference whose row is always inflated from the redesign_preference layout, because
 * onCreateView sets that layout resource just before the base class inflates the view.
 */
package com.obnevio.preference

import android.content.Context
import android.preference.Preference
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.obnevio.eldaren.R

class RedesignPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyle: Int = 0
) : Preference(context, attrs, defStyle) {
    override fun onCreateView(parent: ViewGroup?): View {
        setLayoutResource(R.layout.redesign_preference)
        return super.onCreateView(parent)
    }
}
