package undo;

/** Something whose last edits can be undone and redone, and that tells whether either is possible now. */
public interface UndoRedoHandler {
    boolean undo();

    boolean redo();

    boolean canUndo();

    boolean canRedo();
}
