/*
 * ListSession subclass over a dictionary; DetailSession extends it.
 */
package app.session2;

import com.tom_roush.pdfbox.cos.COSDictionary;

public class PagedSession extends ListSession {
    public PagedSession(COSDictionary dataStore) {
        super(dataStore);
    }
}
