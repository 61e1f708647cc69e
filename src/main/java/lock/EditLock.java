package lock;

/**
 * A note's edit lock on the server: only the holder may edit the note while it is held.
 */
public final class EditLock {
    private EditLock() {
    }

    /** How a request for the lock ended. */
    public enum Status {
        /** The lock is now held by this client. */
        SUCCESS,
        /** Another editor holds the lock. */
        LOCKED_BY_OTHER,
        /** The request failed (offline, server error). */
        FAILED
    }
}
