package com.obnevio.eldaren.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.SwitchCompat

/**
 * On/off switch whose changes by the user go to one SwitchChangeListener; setSwitch sets the state
 * from code without telling the listener.
 */
class IOSSwitchButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : SwitchCompat(context, attrs) {

    private var switchListener: SwitchChangeListener? = null

    private var settingFromCode = false

    init {
        setOnCheckedChangeListener { _, isChecked ->
            if (!settingFromCode) switchListener?.onSwitchChanged(isChecked)
        }
    }

    fun setSwitch(open: Boolean) {
        settingFromCode = true
        isChecked = open
        settingFromCode = false
    }

    fun setSwitchListener(listener: SwitchChangeListener?) {
        switchListener = listener
    }

    fun getSwitchListener(): SwitchChangeListener? = switchListener
}
