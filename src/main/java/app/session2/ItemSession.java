/*
 * AbstractSession subclass wrapping a given dictionary, with no added behavior.
 */
package app.session2;

import com.tom_roush.pdfbox.cos.COSDictionary;

public class ItemSession extends AbstractSession {

    public ItemSession(COSDictionary dataStore) {
        super(dataStore);
    }
}
