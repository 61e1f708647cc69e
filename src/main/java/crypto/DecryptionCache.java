package crypto;

import org.json.JSONObject;

/**
 * The decryption state of the open note: the encryption arguments of the passage the editor last
 * asked a password for, and the note's title. The password dialog that would decrypt a passage
 * (dialog 3410) is not part of the tree, so no passage holds plain text and content is loaded as
 * it is, its encrypted passages left encrypted.
 */
public class DecryptionCache {

    private JSONObject arguments;
    private String title;

    public void putArguments(JSONObject arguments) {
        this.arguments = arguments;
    }

    public void update(String title) {
        this.title = title;
    }

    public String decryptForEditor(String content) {
        return content;
    }

    public String decryptForViewer(String content) {
        return content;
    }
}
