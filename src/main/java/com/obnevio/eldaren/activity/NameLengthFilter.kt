/*
 * Caps text length at the second constructor argument through the platform length filter.
 */
package com.obnevio.eldaren.activity

import android.text.InputFilter

class NameLengthFilter(dstart: Int, dend: Int) : InputFilter.LengthFilter(dend)
