package websocket;

public class ErrorMessage extends com.balysv.materialmenu.b_2 {

    public Exception cause;

    /**
     * Keeps the exception as given. cause is null if null was passed.
     */
    public ErrorMessage(Exception e) {
        this.cause = e;
    }
}
