/*
 * Supplies shared RxJava schedulers and one single-thread scheduler per database object. The four
 * standard schedulers go through the RxJavaPlugins init hooks, each with a callable that returns a
 * holder instance. Each default scheduler is therefore built only when its holder class is first
 * loaded inside call(), and an init handler set in RxJavaPlugins may substitute its own.
 * TRAMPOLINE skips the hooks. The public getters only return these fields.
 */
package app.rx;

import io.reactivex.internal.schedulers.SingleScheduler;
import io.reactivex.internal.schedulers.TrampolineScheduler;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import io.reactivex.Scheduler;

/**
 * Shared scheduler instances. All except TRAMPOLINE are built from callables that return holder
 * singletons.
 */
public final class RxSchedulers {

	static final Scheduler SINGLE
			= io.reactivex.plugins.RxJavaPlugins.initSingleScheduler(new SingleCallable());

	static final Scheduler COMPUTATION
			= io.reactivex.plugins.RxJavaPlugins.initComputationScheduler(new ComputationCallable());

	static final Scheduler IO
			= io.reactivex.plugins.RxJavaPlugins.initIoScheduler(new IoCallable());

	static final Scheduler NEW_THREAD
			= io.reactivex.plugins.RxJavaPlugins.initNewThreadScheduler(new NewThreadCallable());

	static final Scheduler TRAMPOLINE
			= TrampolineScheduler.instance();

	public static Scheduler computationScheduler() {
		return COMPUTATION;
	}

	/**
	 * Wraps a {@link Executor} into a new Scheduler instance.
	 *
	 * @param executor
	 * 	the executor to wrap
	 * @return the new Scheduler wrapping the Executor
	 */
	public static Scheduler fromExecutor(Executor executor) {
		return new io.reactivex.internal.schedulers.ExecutorScheduler(executor, false);
	}

	/**
	 * Weak keys let an entry go once the database object is otherwise unreachable. A later call
	 * for an equal key then builds a new executor and scheduler.
	 */
	private static final java.util.Map<Object, Scheduler> DATABASE_SCHEDULERS = new java.util.WeakHashMap<>();

	/** One single-threaded scheduler per database, so that its queries run one at a time. */
	public static synchronized Scheduler forDatabase(Object database) {
		// The synchronized method keeps two callers from creating two executors for the same
		// database, which would break the one-at-a-time ordering.
		Scheduler scheduler = DATABASE_SCHEDULERS.get(database);
		if (scheduler == null) {
			scheduler = fromExecutor(java.util.concurrent.Executors.newSingleThreadExecutor());
			DATABASE_SCHEDULERS.put(database, scheduler);
		}
		return scheduler;
	}

	public static Scheduler ioScheduler() {
		return IO;
	}

	public static Scheduler trampolineScheduler() {
		return TRAMPOLINE;
	}

	public static Scheduler singleScheduler() {
		return SINGLE;
	}

	public static Scheduler newThreadScheduler() {
		return NEW_THREAD;
	}

	/**
	 * Each callable returns its holder's INSTANCE, which the JVM builds once, thread-safely, when
	 * the holder class is first used.
	 */
	static final class SingleCallable implements Callable<Scheduler> {
		@Override
		public Scheduler call() throws Exception {
			return SingleHolder.INSTANCE;
		}
	}

	static final class ComputationCallable implements Callable<Scheduler> {
		@Override
		public Scheduler call() throws Exception {
			return ComputationHolder.INSTANCE;
		}
	}

	static final class IoCallable implements Callable<Scheduler> {
		@Override
		public Scheduler call() throws Exception {
			return IoHolder.INSTANCE;
		}
	}

	static final class NewThreadCallable implements Callable<Scheduler> {
		@Override
		public Scheduler call() throws Exception {
			return NewThreadHolder.INSTANCE;
		}
	}

	static final class NewThreadHolder {
		static final Scheduler INSTANCE = new io.reactivex.internal.schedulers.NewThreadScheduler();
	}

	static final class SingleHolder {
		static final Scheduler INSTANCE = new SingleScheduler();
	}

	static final class IoHolder {
		static final Scheduler INSTANCE = new io.reactivex.internal.schedulers.IoScheduler();
	}

	static final class ComputationHolder {
		static final Scheduler INSTANCE = new io.reactivex.internal.schedulers.ComputationScheduler();
	}
}
