package app.session2;

import ki.ElementMap;

public class ExtendedSession extends CoreSession {

    public ExtendedSession(ElementMap dataStore) {
        // Adds nothing to CoreSession; the map goes straight to BaseSession.
        super(dataStore);
    }
}
