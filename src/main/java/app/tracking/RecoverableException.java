/*
 * An exception that carries a flag telling the catcher whether the failure can be recovered from.
 * The flag is set only through the constructors.
 */
package app.tracking;

public class RecoverableException extends Exception {
    private boolean _bRecoverable = false;

    public RecoverableException(String message, boolean bRecoverable) {
        super(message);
        _bRecoverable = bRecoverable;
    }

    public boolean isRecoverable() {
        return _bRecoverable;
    }

    public RecoverableException(String message, boolean bRecoverable, Throwable throwable) {
        super(message, throwable);
        _bRecoverable = bRecoverable;
    }



}
