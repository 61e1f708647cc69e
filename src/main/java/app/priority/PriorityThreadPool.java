/*
 * A ThreadPoolExecutor whose constructor requires a PriorityBlockingQueue. Its newTaskFor
 * overrides make submit() wrap each Callable or Runnable in a PriorityFuture, which is then
 * queued. Tasks passed to execute() are queued as given, without that wrapping.
 */
package app.priority;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.Callable;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PriorityThreadPool extends ThreadPoolExecutor {

    public PriorityThreadPool (final int corePool, final int maxPool, final long keepAlive,
                @NonNull final TimeUnit timeUnit, @NonNull final PriorityBlockingQueue<java.lang.Runnable> blockingQueue,
                @NonNull final ThreadFactory threadFactory) {
        super(corePool, maxPool, keepAlive, timeUnit, blockingQueue, threadFactory);
    }

    @Override
    protected <T> RunnableFuture<T> newTaskFor(@NonNull Callable<T> callable) {
        return new PriorityFuture<> (callable);
    }

    @Override
    protected <T> RunnableFuture<T> newTaskFor(@NonNull Runnable runnable, @Nullable T t) {
        return new PriorityFuture<T>(runnable, t);
    }
}
