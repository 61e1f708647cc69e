package cleanup;

import java.util.ArrayList;
import java.util.List;

/**
 * Clean-up tasks that hold on to the launch screens (listeners, caches); the home screen runs and
 * drops them all when it is destroyed.
 */
public final class Cleaner {
    private static final Cleaner INSTANCE = new Cleaner();

    private final List<Runnable> tasks = new ArrayList<>();

    public static Cleaner getInstance() {
        return INSTANCE;
    }

    public synchronized void add(Runnable task) {
        tasks.add(task);
    }

    /** Runs every task added so far, then forgets them. */
    public synchronized void clear() {
        for (Runnable task : tasks) {
            task.run();
        }
        tasks.clear();
    }
}
