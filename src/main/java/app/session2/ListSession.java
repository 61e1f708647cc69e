package app.session2;

import ki.ElementMap;

public class ListSession extends AbstractSession {

    /**
     * Goes through AbstractSession, whose constructor only forwards the map.
     */
    public ListSession(ElementMap dataStore) {
        super(dataStore);
    }
}
