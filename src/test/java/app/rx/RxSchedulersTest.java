/*
 * Checks that work subscribed on the new-thread scheduler runs off the calling thread, while the
 * trampoline scheduler runs it on the caller.
 */
package app.rx;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import io.reactivex.Single;

import org.junit.Test;

public class RxSchedulersTest {

    /**
     * Returns the thread the callable ran on, blocking until it has run.
     */
    private static Thread runsOn(io.reactivex.Scheduler scheduler) {
        return Single.fromCallable(Thread::currentThread).subscribeOn(scheduler).blockingGet();
    }

    @Test
    public void newThreadWorkLeavesTheCallingThreadAndTrampolineWorkStaysOnIt() {
        assertNotSame(Thread.currentThread(), runsOn(RxSchedulers.newThreadScheduler()));
        assertSame(Thread.currentThread(), runsOn(RxSchedulers.trampolineScheduler()));
    }
}
