/*
 * Checks the scripts that CeMessage.create builds. Template commands become a call on a window
 * bridge object, with their argument written out. Event commands become an EN.execCommand call
 * followed by a commandExecuted report to the named callback, carrying the message's id. The
 * message created next gets the following id.
 */
package d3

import org.junit.Assert.assertEquals
import org.junit.Test

class CeMessageTest {

    @Test
    fun templateMessagesCallTheirBridgeWithTheirArguments() {
        // The argument's two fields become two script arguments: the boolean as it is, and the
        // error info as a JSON object.
        val finished = CeMessage.create(TemplateCommand.ApplyTemplatesFinished,
            ApplyTemplatesFinishedArgument(false, ApplyTemplatesFinishedErrorInfo(3, "bad")), "cb")
        assertEquals("window.superTemplate.applyTemplatesFinished(false,{\"errorCode\":3,\"errorMsg\":\"bad\"})",
            finished.buildScript())
        assertEquals("window.EN.resolveDeleteTemplate('t1')",
            CeMessage.create(TemplateCommand.ResolveDeleteTemplate, "'t1'", "cb").buildScript())
        // A null argument gives an empty argument list.
        assertEquals("window.superTemplate.handleBackward()",
            CeMessage.create(TemplateCommand.HandleBackward, null, "cb").buildScript())
    }

    @Test
    fun eventCommandsReportBackThroughTheCallback() {
        val command = CeEventCommand.ConfirmAlert
        val message = CeMessage.create(command, "{\"ok\":true}", "cb")
        assertEquals("EN.execCommand('$command', {\"ok\":true});cb.commandExecuted(${message.id});",
            message.buildScript())
        // An empty string drops the second execCommand argument, and the id is still one above the
        // previous message's.
        val empty = CeMessage.create(command, "", "cb")
        assertEquals(message.id + 1, empty.id)
        assertEquals("EN.execCommand('$command');cb.commandExecuted(${empty.id});", empty.buildScript())
    }
}
