package share;

/** What a share from the editor covers: the single open note. */
public enum ShareScope {
    SINGLE_NOTE
}
