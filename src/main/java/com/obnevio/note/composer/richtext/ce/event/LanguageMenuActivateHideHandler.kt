/*
 * Handles three editor events chosen by type: a code-block language picker, app activation
 * requests, and hiding the smart-table background mask. The language picker turns the event's
 * language list into block-menu options. Each option's click callback writes the choice back
 * through the dispatcher. App activation either opens the template gallery or turns a payload into
 * a message for the host, and unlike the other branches it does not require a SuperNoteFragment.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.binding.CeApp
import com.evernote.android.ce.event.ActivateAppCeEvent
import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.HideFullscreenBackgroundEvent
import com.evernote.android.ce.event.ShowLanguageSelectMenuEvent
import com.obnevio.supernote.note.SuperNoteFragment
import com.obnevio.supernote.note.dialogs.DialogOption

// type picks the handled event: 0 language menu, 1 activate app, anything else hide background
class LanguageMenuActivateHideHandler(val type: Int) : CeEventHandler {

    override fun accepts(ceEvent: CeEvent): Boolean {
        return when (type) {
            0 -> ceEvent is ShowLanguageSelectMenuEvent
            1 -> ceEvent is ActivateAppCeEvent
            else -> ceEvent is HideFullscreenBackgroundEvent
        }
    }

    override fun handle(ceEvent: CeEvent, context: CeEventContext) {
        when (type) {
            0 -> {
                if (ceEvent is ShowLanguageSelectMenuEvent && context.fragment is SuperNoteFragment) {
                    val languageEvent = ceEvent as ShowLanguageSelectMenuEvent
                    val options = mutableListOf<DialogOption>()
                    // Options keep the event's order, and only the entry whose position equals the
                    // event's index is marked primary. For example, with index 2 only the third
                    // language is primary.
                    languageEvent.languages.forEachIndexed() { index, language ->
                        options.add(DialogOption(language.name) { fragment, dispatcher, event, action ->
                            action?.invoke("codeblock_bottom_language")
                            // The captured pos and alias are sent when the option is chosen. A
                            // null dispatcher or action skips its step silently.
                            dispatcher?.selectCodeBlockLanguage(
                                languageEvent.pos,
                                language.alias
                            )
                        }.apply { isPrimary = index == languageEvent.index })
                    }
                    context.fragment.showBlockMenu(options, ceEvent)
                }
            }
            1 -> {
                if (ceEvent is ActivateAppCeEvent) when (ceEvent.app) {
                    CeApp.TEMPLATE_MANAGER -> {
                        context.fragment?.openTemplateGallery()
                    }
                    CeApp.CE -> {
                        if (ceEvent.payload != null) {
                            // The payload is parsed into a message, and a missing eventParser or a
                            // null parse result means activateApp is not called.
                            val event = context.eventParser?.toMessage(ceEvent.payload!!)
                            if (event != null) {
                                context.ceHost?.activateApp(event)
                            }
                        }
                    }
                    else -> {
                    }
                }
            }
            else -> {
                // Only false is passed here: this event hides the mask and never shows it.
                if (ceEvent is HideFullscreenBackgroundEvent && context.fragment is SuperNoteFragment) {
                    context.fragment.setSmartTableMaskVisible(false)
                }
            }
        }
    }

}
