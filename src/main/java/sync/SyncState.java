package sync;

/** Upload state of a library material; {@link #getId()} is the value stored in the material's sync_state. */
public enum SyncState {
    UN_SYNC(0),
    SUCCESS(1),
    FAILED_NET(2),
    FAILED_QUOTA(3),
    FAILED_SINGLE_LIMIT(4);

    private final int id;

    SyncState(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
