package com.evernote.note.composer.draft;

import java.util.Map;

/** Thrown by NoteMetaInfo.validate(): the failing rule of each meta key and of each app data key. */
public class MetaInfoValidationException extends Exception {

    /** The rule a value broke. */
    public enum ValidationError {
        INVALID_LENGTH,
        REGEX_MISMATCH,
        INVALID_APP_DATA_LENGTH,
        APP_DATA_REGEX_MISMATCH
    }

    private final Map<NoteMetaInfo.MetaKey, ValidationError> errors;
    private final Map<String, ValidationError> appDataErrors;

    public MetaInfoValidationException(Map<NoteMetaInfo.MetaKey, ValidationError> errors,
            Map<String, ValidationError> appDataErrors) {
        super("meta info invalid: " + errors + " app data: " + appDataErrors);
        this.errors = errors;
        this.appDataErrors = appDataErrors;
    }
}
