/*
 * Builds the script for a graph command. Each command takes a fresh id from the shared JsCommand
 * counter, and its argument is passed through if it is a String or turned into JSON with Gson
 * otherwise. The result is an EN.execCommand call followed by noteEditor.commandExecuted(id), so
 * the page reports completion under that id.
 */
package com.obnevio.jalnolix.web

import androidx.annotation.Keep
import com.evernote.note.composer.richtext.ce.JsCommand
import com.evernote.note.composer.richtext.ce.ScriptCommand
import com.google.gson.Gson
import java.util.Locale

@Keep
class GraphJavaScriptCommand(
    val command: GraphCommand,
    val script: String,
    val jsId: Int
) : ScriptCommand(
    script, jsId
) {
    companion object {
        fun create(graphCommand: GraphCommand, arg: Any?): GraphJavaScriptCommand {
            val id = JsCommand.counter.getAndIncrement()
            val param = when {
                // A String argument is inserted raw and unquoted, so it must already be a valid
                // JavaScript expression.
                arg != null -> (if (arg !is String) Gson().toJson(
                    arg
                ) else arg)
                else -> null
            }
            // Example: SETUP_KNOWLEDGE_GRAPH with mapOf("a" to 1) and id 7 gives
            // EN.execCommand('setupKnowledgeGraph', {"a":1});noteEditor.commandExecuted(7);.
            // Locale.US keeps the %d digits ASCII.
            return GraphJavaScriptCommand(
                graphCommand,
                String.format(
                    Locale.US,
                    "%s;noteEditor.commandExecuted(%d);",
                    graphCommand.jsExec(param), id
                ),
                id
            )
        }
    }

    enum class GraphCommand(val command: String) {
        SETUP_KNOWLEDGE_GRAPH("setupKnowledgeGraph"),
        UPDATE_KNOWLEDGE_GRAPH("updateKnowledgeGraph"),
        UPDATE_KNOWLEDGE_GRAPHE_DGES("updateKnowledgeGraphEdges"),
        SETUP_BIDI_RECTIONAL_LINK("setupBiDirectionalLink"),
        UPDATE_BIDI_RECTIONAL_LINK("updateBiDirectionalLink"),
        CLEAAR_INSTRUCTION("clearInstruction");

        /**
         * A null param omits the second argument, giving EN.execCommand('clearInstruction') for
         * CLEAAR_INSTRUCTION.
         */
        fun jsExec(param: String?) =
            param?.let {
                String.format(Locale.US, "EN.%s('%s', %s)", "execCommand", command, it)
            } ?: String.format(
                Locale.US,
                "EN.%s('%s')",
                "execCommand",
                command
            )
    }
}
