package app.export.enml;

import java.util.Map;

import io.reactivex.functions.Function;

// Turns any load failure into a null result.
class ErrorSwallowingMapper implements Function<Throwable, Map<String, Object>> {
    /**
     * Holds no state; the manager argument is not stored.
     */
    ErrorSwallowingMapper(NoteSyncManager exporter) {
    }

    /**
     * A null result stands for a failed load.
     */
    @Override // io.reactivex.functions.Function
    public Map<String, Object> apply(Throwable th) throws Exception {
        return null;
    }
}
