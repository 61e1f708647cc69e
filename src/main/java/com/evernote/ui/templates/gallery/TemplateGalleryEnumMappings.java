/*
 * Holds lookup tables indexed by enum ordinal that turn TemplateTarget.Type and name-validator
 * problem constants into case numbers starting at 1, for use in int switches; for example NOTE
 * maps to 3 and NAME_EXISTS maps to 4. Any constant not assigned here keeps the array default of
 * 0.
 */
package com.evernote.ui.templates.gallery;

import com.evernote.provider.EntityNameValidator;

public final class TemplateGalleryEnumMappings {
    public static final int[] TARGET_TYPE_SWITCH_MAP = new int[TemplateTarget.Type.values().length];
    public static final int[] NAME_PROBLEM_SWITCH_MAP;

    static {
        TARGET_TYPE_SWITCH_MAP[TemplateTarget.Type.NOTEBOOK.ordinal()] = 1;
        TARGET_TYPE_SWITCH_MAP[TemplateTarget.Type.SPACE.ordinal()] = 2;
        TARGET_TYPE_SWITCH_MAP[TemplateTarget.Type.NOTE.ordinal()] = 3;
        NAME_PROBLEM_SWITCH_MAP = new int[EntityNameValidator.Result.Problem.values().length];
        NAME_PROBLEM_SWITCH_MAP[EntityNameValidator.Result.Problem.NAME_EMPTY.ordinal()] = 1;
        NAME_PROBLEM_SWITCH_MAP[EntityNameValidator.Result.Problem.NAME_LONG.ordinal()] = 2;
        NAME_PROBLEM_SWITCH_MAP[EntityNameValidator.Result.Problem.NAME_INVALID.ordinal()] = 3;
        NAME_PROBLEM_SWITCH_MAP[EntityNameValidator.Result.Problem.NAME_EXISTS.ordinal()] = 4;
    }
}
