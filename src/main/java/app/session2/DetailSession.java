/*
 * PagedSession subclass that only forwards its dictionary up the chain.
 */
package app.session2;

import com.tom_roush.pdfbox.cos.COSDictionary;

public class DetailSession extends PagedSession {

    public DetailSession(COSDictionary dataStore) {
        super(dataStore);
    }
}
