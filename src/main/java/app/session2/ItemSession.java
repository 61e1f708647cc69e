package app.session2;

import ki.ElementMap;

public class ItemSession extends AbstractSession {

    /**
     * Same map handling as ListSession; all storage lives in BaseSession.
     */
    public ItemSession(ElementMap dataStore) {
        super(dataStore);
    }
}
