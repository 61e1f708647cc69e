/*
 * Builds a new DataSource2 on each get call from whatever engine and Uri the two providers supply
 * at that moment, returned as Object through the raw Factory interface.
 */
package app.provider2;

import android.net.Uri;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class EngineFactory implements Factory {

    private final Provider<Engine> engineProvider;
    private final Provider<Uri> uriProvider;

    public EngineFactory(Provider<Engine> engineProvider, Provider<Uri> uriProvider) {
        this.engineProvider = engineProvider;
        this.uriProvider = uriProvider;
    }

    @Override
    public Object get() {
        return new DataSource2(engineProvider.get(), uriProvider.get());
    }
}
