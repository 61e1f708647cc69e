/*
 * CoreSession subclass that only forwards its dictionary to the parent.
 */
package app.session2;

import com.tom_roush.pdfbox.cos.COSDictionary;

public class ExtendedSession extends CoreSession {

    public ExtendedSession(COSDictionary dataStore) {
        super(dataStore);
    }
}
