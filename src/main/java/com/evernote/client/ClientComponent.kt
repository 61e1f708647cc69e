package com.evernote.client

import template.TemplateSwitch

/**
 * App-level component that gives the note-template switch.
 */
interface ClientComponent {

    fun templateSwitch(): TemplateSwitch
}
