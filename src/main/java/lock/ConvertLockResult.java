package lock;

/**
 * The answer to an edit-lock request made before converting a note: how it ended.
 */
public class ConvertLockResult {
    public final EditLock.Status status;

    public ConvertLockResult(EditLock.Status status) {
        this.status = status;
    }
}
