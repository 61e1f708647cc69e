package template

import com.evernote.client.AbstractAccount

/** Whether saving a note as a template is offered. */
open class TemplateSwitch(private val enabled: Boolean = true) {

    /** Offered for a note in a notebook of [notebookType] of a valid [account]. */
    open fun isAvailable(notebookType: Int, account: AbstractAccount?): Boolean =
        account != null && !account.isInvalid

    open fun isEnabled(): Boolean = enabled
}
