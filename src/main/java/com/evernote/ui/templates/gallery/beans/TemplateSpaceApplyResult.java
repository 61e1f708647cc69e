package com.evernote.ui.templates.gallery.beans;

/**
 * A template applied as a space: the space's guid and name.
 */
public class TemplateSpaceApplyResult extends TemplateApplyResult {

    private final String spaceGuid;
    private final String spaceName;

    public TemplateSpaceApplyResult(String spaceGuid, String spaceName) {
        this.spaceGuid = spaceGuid;
        this.spaceName = spaceName;
    }

    public String getSpaceGuid() {
        return spaceGuid;
    }

    public String getSpaceName() {
        return spaceName;
    }
}
