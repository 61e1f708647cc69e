package errors;

/**
 * Thrown by a helper that could not work out what it was asked (a screen measure, a lookup).
 */
public class UtilException extends RuntimeException {
    public UtilException(String message) {
        super(message);
    }

    public UtilException(String message, Throwable cause) {
        super(message, cause);
    }
}
