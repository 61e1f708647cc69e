/*
 * Package-private abstract BaseSession subclass that hands the dictionary straight up unchanged.
 */
package app.session2;

import com.tom_roush.pdfbox.cos.COSDictionary;

abstract class AbstractSession extends BaseSession {
    AbstractSession(COSDictionary dataStore) {
        super(dataStore);
    }
}
