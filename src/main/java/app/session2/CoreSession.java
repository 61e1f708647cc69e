/*
 * BaseSession over a given dictionary; ExtendedSession builds on it.
 */
package app.session2;

import com.tom_roush.pdfbox.cos.COSDictionary;

public class CoreSession extends BaseSession {

    public CoreSession(COSDictionary dataStore) {
        super(dataStore);
    }
}
