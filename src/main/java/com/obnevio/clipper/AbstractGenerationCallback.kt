/*
 * Reports how the summary request turned out back to AbstractGenerator. Success and failure each
 * log the note guid, then call finishAbstract with the same account and clip request, passing true
 * on success and false on failure.
 */
package com.obnevio.clipper

import com.evernote.client.AbstractAccount as Account
import com.evernote.clipper.ClipRequest
import org.jetbrains.anko.info

class AbstractGenerationCallback(
    private val generator: AbstractGenerator,
    private val clipInfo: ClipRequest,
    private val account: Account
) : SummaryGenerator.Callback {
    override fun onSuccess() {
        generator.info { "Generate abstract for note ${clipInfo.noteGuid} successfully!" }
        AbstractGenerator.finishAbstract(generator, true, account, clipInfo)
    }

    override fun onFailure(reason: String?) {
        generator.info { "Failed to generate abstract for note ${clipInfo.noteGuid}, reason: $reason" }
        AbstractGenerator.finishAbstract(generator, false, account, clipInfo)
    }
}
