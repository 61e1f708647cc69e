package app.session2;

import ki.ElementMap;

public class BasicSession extends BaseSession {

    /**
     * The given map becomes this session's node directly, with no copy.
     */
    public BasicSession(ElementMap dataStore) {
        super(dataStore);
    }
}
