package rx;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import io.reactivex.MaybeTransformer;
import io.reactivex.functions.Action;

/**
 * Reusable Rx transformers.
 */
public final class RxTransformers {

    private RxTransformers() {
    }

    /**
     * Fails the Maybe with a TimeoutException when it gives nothing within timeout, running
     * onTimeout first.
     */
    public static <T> MaybeTransformer<T, T> timeout(long timeout, TimeUnit unit, Action onTimeout) {
        return upstream -> upstream.timeout(timeout, unit).doOnError(error -> {
            if (error instanceof TimeoutException) {
                onTimeout.run();
            }
        });
    }
}
