/*
 * Concrete BaseSession over a given dictionary, adding no behavior of its own.
 */
package app.session2;

import com.tom_roush.pdfbox.cos.COSDictionary;

public class BasicSession extends BaseSession {

    public BasicSession(COSDictionary dataStore) {
        super(dataStore);
    }
}
