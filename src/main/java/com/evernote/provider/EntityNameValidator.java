package com.evernote.provider;

/**
 * Checks of a name the user gives an entity (a notebook, a template).
 */
public final class EntityNameValidator {

    /** The outcome of a name check. */
    public static final class Result {

        /** Why a name was refused. */
        public enum Problem {
            NAME_EMPTY,
            NAME_LONG,
            NAME_INVALID,
            NAME_EXISTS
        }
    }
}
