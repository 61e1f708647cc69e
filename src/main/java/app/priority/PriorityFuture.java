/*
 * A FutureTask that PriorityThreadPool creates for submitted work, together with a comparator for
 * ordering PriorityRunnable wrappers.
 */
package app.priority;

import java.util.Comparator;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class PriorityFuture<T> extends FutureTask<T> {
    public PriorityFuture(final Callable<T> wrapped) {
        super(wrapped);

    }

    public PriorityFuture(final Runnable wrapped, T t) {
        super(wrapped, t);

    }

    /**
     * Orders by higher priority first, then by lower sequence number.
     */
    static class PriorityComparator implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            int res = 0;

            if (lhs instanceof RunnableWrappers.PriorityRunnable && rhs instanceof RunnableWrappers.PriorityRunnable) {
                res =
                    ((RunnableWrappers.PriorityRunnable) rhs).task.priority
                        - ((RunnableWrappers.PriorityRunnable) lhs).task.priority;
                if (res == 0) {
                    res = ((RunnableWrappers.PriorityRunnable) lhs).task.sequence
                            - ((RunnableWrappers.PriorityRunnable) rhs).task.sequence;
                }
            }
            return res;
        }
    }
}
