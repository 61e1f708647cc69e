/*
 * Binds the switch style label to SwitchStyleHandler through DialogOption.
 */
package com.obnevio.supernote.note.dialogs

import com.obnevio.eldaren.R

object SwitchStyleDialog : DialogOption(R.string.switch_style, SwitchStyleHandler)
