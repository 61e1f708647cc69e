package function;

/**
 * One call to a note store, made with the session's note store client and authentication token.
 */
public interface NoteStoreCall {

    Object invoke(Object noteStore, Object authenticationToken) throws Exception;
}
