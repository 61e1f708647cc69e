package app.session2;

import ki.ElementMap;

/**
 * Package-private, so only session types in this package can extend it.
 */
abstract class AbstractSession extends BaseSession {
    AbstractSession(ElementMap dataStore) {
        super(dataStore);
    }
}
