/*
 * Checks the script text GraphJavaScriptCommand.create builds: an EN.execCommand call with the
 * command's name and argument, then a commandExecuted call carrying that command's jsId.
 */
package com.obnevio.jalnolix.web

import com.obnevio.jalnolix.web.GraphJavaScriptCommand.GraphCommand
import org.junit.Assert.assertEquals
import org.junit.Test

class GraphJavaScriptCommandTest {

    @Test
    fun graphCommandsBecomeEditorScripts() {
        // A map argument is written as JSON, a string argument goes in as is, and a null argument
        // drops the second parameter entirely.
        val json = GraphJavaScriptCommand.create(GraphCommand.UPDATE_KNOWLEDGE_GRAPH, mapOf("a" to 1))
        assertEquals("EN.execCommand('updateKnowledgeGraph', {\"a\":1});noteEditor.commandExecuted(${json.jsId});",
            json.script)
        val raw = GraphJavaScriptCommand.create(GraphCommand.SETUP_BIDI_RECTIONAL_LINK, "[1]")
        assertEquals("EN.execCommand('setupBiDirectionalLink', [1]);noteEditor.commandExecuted(${raw.jsId});",
            raw.script)
        val none = GraphJavaScriptCommand.create(GraphCommand.CLEAAR_INSTRUCTION, null)
        assertEquals("EN.execCommand('clearInstruction');noteEditor.commandExecuted(${none.jsId});", none.script)
    }
}
