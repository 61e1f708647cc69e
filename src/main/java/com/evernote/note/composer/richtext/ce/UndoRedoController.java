/*
 * Implements UndoRedoHandler on top of the rich text composer: undo and redo are forwarded to it,
 * while availability is tracked here. Each direction has two flags. canUndo and canRedo are true
 * only when both the ready flag and the step flag for that direction are set, so an editor that
 * has steps but is not ready reports false.
 */
package com.evernote.note.composer.richtext.ce;

import com.evernote.note.composer.richtext.RichTextComposerCe;

import logging.TaggedLogger;

import undo.UndoRedoHandler;

public class UndoRedoController implements UndoRedoHandler {
    protected static final TaggedLogger LOG = TaggedLogger.forClass(UndoRedoController.class);
    private RichTextComposerCe richTextComposer;
    private boolean redoEditorReady = false;
    private boolean redoFlag = false;
    private boolean undoEditorReady = false;
    private boolean undoFlag = false;


    public UndoRedoController(RichTextComposerCe richTextComposer) {
        this.richTextComposer = richTextComposer;
    }

    @Override
    public boolean redo() {
        LOG.debugWithThrowable("doRedo()", null);
        return this.richTextComposer.redo();
    }

    @Override
    public boolean undo() {
        LOG.debugWithThrowable("doUndo()", null);
        return this.richTextComposer.undo();
    }

    public void setRedoReady(boolean ready) {
        this.redoEditorReady = ready;
    }

    public void setUndoReady(boolean ready) {
        this.undoEditorReady = ready;
    }

    @Override
    public boolean canRedo() {
        return this.redoEditorReady && this.redoFlag;
    }

    @Override
    public boolean canUndo() {
        return this.undoEditorReady && this.undoFlag;
    }

    /**
     * Stores the given value and reports whether it differs from the previous one, so callers can
     * refresh only on change. Setting false then true returns true, and setting true again returns
     * false; setUndoFlag works the same way.
     */
    public boolean setRedoFlag(boolean oldFlag) {
        boolean changed = (this.redoFlag != oldFlag);
        this.redoFlag = oldFlag;
        return changed;
    }

    public boolean setUndoFlag(boolean oldFlag) {
        boolean changed = (this.undoFlag != oldFlag);
        this.undoFlag = oldFlag;
        return changed;
    }
}
