package app.session2;

import ki.ElementMap;

public class DetailSession extends PagedSession {

    /**
     * Each step of PagedSession, ListSession and AbstractSession only forwards the map.
     */
    public DetailSession(ElementMap dataStore) {
        super(dataStore);
    }
}
