package latexbridge

import org.json.JSONObject

/** Commands to the formula editor page, sent through the bound [JsBridge]; nothing is sent while none is bound. */
class LatexBridge {

    private var jsBridge: JsBridge? = null

    fun bindJsBridge(bridge: JsBridge?) {
        jsBridge = bridge
    }

    /** Sends the editor its setup ([setupJson]: language and dark mode). */
    fun injectScript(setupJson: String) = call("setup", setupJson)

    /** Puts [latex] in the editor as the formula to edit. */
    fun setLatexContent(latex: String) = call("setContent", JSONObject.quote(latex))

    /** Inserts a formula template or symbol at the cursor. */
    fun insertLatex(latex: String) = call("insertLatex", JSONObject.quote(latex))

    /** Inserts plain text (a space, a newline) at the cursor. */
    fun insertText(text: String) = call("insertText", JSONObject.quote(text))

    /** Asks the editor for the finished formula; it answers with a GetLatexInfoEvent. */
    fun confirm() = call("confirm", "")

    private fun call(function: String, argument: String) {
        jsBridge?.evaluate("window.latexEditor && window.latexEditor.$function($argument)")
    }
}
