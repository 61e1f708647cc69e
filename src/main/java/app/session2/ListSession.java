/*
 * AbstractSession subclass that PagedSession and, through it, DetailSession extend further.
 */
package app.session2;

import com.tom_roush.pdfbox.cos.COSDictionary;

public class ListSession extends AbstractSession {

    public ListSession(COSDictionary dataStore) {
        super(dataStore);
    }
}
