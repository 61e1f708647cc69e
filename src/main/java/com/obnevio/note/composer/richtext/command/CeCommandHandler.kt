package com.obnevio.note.composer.richtext.command

/**
 * The block inserts of the formatting bar, sent through the editor's command dispatcher.
 */
class CeCommandHandler(private val dispatcher: CeCommandDispatcher) {
    fun insertBulletedList() = dispatcher.insertUnorderedList()

    fun insertNumberedList() = dispatcher.insertOrderedList()

    fun insertCheckbox() = dispatcher.insertTodo()

    fun insertTodoList() = dispatcher.insertTodoList()

    fun insertCallout() = dispatcher.callOut()

    fun insertDivider() = dispatcher.insertHorizontalRule()
}
