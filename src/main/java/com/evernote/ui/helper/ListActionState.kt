package com.evernote.ui.helper

/**
 * The list action a note list is running (moving, picking...), by its action type.
 */
class ListActionState(private val actionType: Int) {

    fun getActionType(): Int = actionType
}
