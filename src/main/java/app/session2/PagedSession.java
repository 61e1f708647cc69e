package app.session2;

import ki.ElementMap;

public class PagedSession extends ListSession {
    /**
     * Adds no state; node and helper come from the base map.
     */
    public PagedSession(ElementMap dataStore) {
        super(dataStore);
    }
}
