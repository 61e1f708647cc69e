package app.provider2;

import android.net.Uri;

/** The data at one uri, served through an engine; EngineFactory builds a new one on each get(). */
public class DataSource2 {

    private final Engine engine;
    private final Uri uri;

    public DataSource2(Engine engine, Uri uri) {
        this.engine = engine;
        this.uri = uri;
    }
}
