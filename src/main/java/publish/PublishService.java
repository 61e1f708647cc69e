package publish;

import java.util.function.Consumer;

/**
 * A note's published copy in the discovery feed: whether there is one, and taking it down.
 */
public interface PublishService {
    /** Tells onResult whether note noteGuid is published. */
    void queryPublished(String noteGuid, Consumer<Boolean> onResult);

    /**
     * Asks the published state again and tells onUpdateRequired whether it changed since the last
     * answer, so the screen showing the note must refresh.
     */
    void fetch(String noteGuid, Consumer<Boolean> onUpdateRequired);

    /** Takes note noteGuid out of the feed; onDone runs after, onError gets the failure text. */
    void unpublish(String username, String noteGuid, Runnable onDone, Consumer<String> onError);
}
