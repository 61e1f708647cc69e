package app.session2;

import ki.ElementMap;

public class CoreSession extends BaseSession {

    /**
     * Shares the given map with BaseSession, which reads the helper from it.
     */
    public CoreSession(ElementMap dataStore) {
        super(dataStore);
    }
}
