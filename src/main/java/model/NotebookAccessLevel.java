package model;

/** Access a recipient has to a shared notebook; {@link #getValue()} is the privilege number. */
public enum NotebookAccessLevel {
    READ_NOTEBOOK(1),
    MODIFY_NOTEBOOK_PLUS_ACTIVITY(2),
    FULL_ACCESS(3);

    private final int value;

    NotebookAccessLevel(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
