package com.evernote.crypto;

/** A request to decrypt one encrypted passage of a note: the passage, its cipher and the user's hint. */
public class DecryptionRequest {
    private final String encryptedText;
    private final String cipher;
    private final String hint;

    public DecryptionRequest(String encryptedText, String cipher, String hint) {
        this.encryptedText = encryptedText;
        this.cipher = cipher;
        this.hint = hint;
    }

    public String getEncryptedText() {
        return encryptedText;
    }

    public String getCipher() {
        return cipher;
    }

    public String getHint() {
        return hint;
    }
}
