package com.evernote.android.ce.event;

/**
 * The mind map toolbar is shown or hidden, with the flags of the buttons that the selected node allows
 * (MindMapBlockBottomBar shows a button by its flag's name); relatedUrl is the link of the selected node.
 * A Java class: the toolbar's handlers turn it into a map of flags through Moshi's reflective adapter,
 * which refuses Kotlin classes.
 */
public class MindMapToolbarStatusEvent extends CeEvent {
    private Boolean hidden;
    private Boolean canIncreaseIndent;
    private Boolean canDecreaseIndent;
    private Boolean canAddSibling;
    private Boolean canAddChild;
    private Boolean canEditLink;
    private Boolean undo;
    private Boolean redo;
    private Boolean canDeleteNode;
    private OpenNodeLinkEvent relatedUrl;

    public Boolean getHidden() {
        return hidden;
    }

    public OpenNodeLinkEvent getRelatedUrl() {
        return relatedUrl;
    }
}
