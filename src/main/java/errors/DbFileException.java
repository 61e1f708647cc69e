package errors;

/**
 * Thrown when the account database's stored file path points to a missing or unreadable file, so
 * that the caller runs the database repair.
 */
public class DbFileException extends Exception {

    public DbFileException() {
        super();
    }

    public DbFileException(String message) {
        super(message);
    }
}
