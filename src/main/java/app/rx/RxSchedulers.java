package app.rx;

import io.reactivex.internal.schedulers.n_2;
import io.reactivex.internal.schedulers.o_2;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import vo.z;

/**
 * Shared scheduler instances. All except NEW_THREAD are built from callables that return holder
 * singletons.
 */
public final class RxSchedulers {

	static final z SINGLE
			= fp.a_2.f(new SingleCallable());

	static final z COMPUTATION
			= fp.a_2.c(new ComputationCallable());

	static final z IO
			= fp.a_2.d(new IoCallable());

	static final z NEW_THREAD
			= o_2.f();

	static final z TRAMPOLINE
			= fp.a_2.e(new TrampolineCallable());

	public static z computationScheduler() {
		return COMPUTATION;
	}

	/**
	 * Wraps a {@link Executor} into a new z instance.
	 *
	 * @param executor
	 * 	the executor to wrap
	 * @return the new Scheduler wrapping the Executor
	 */
	public static z fromExecutor(Executor executor) {
		// Builds a new instance on every call; unlike the other schedulers it is not cached.
		return new io.reactivex.internal.schedulers.d_2(executor, false);
	}

	public static z ioScheduler() {
		return IO;
	}

	public static z trampolineScheduler() {
		return TRAMPOLINE;
	}

	public static z singleScheduler() {
		return SINGLE;
	}

	public static z newThreadScheduler() {
		return NEW_THREAD;
	}

	static final class SingleCallable implements Callable<z> {
		@Override
		public z call() throws Exception {
			return SingleHolder.INSTANCE;
		}
	}

	static final class ComputationCallable implements Callable<z> {
		@Override
		public z call() throws Exception {
			return ComputationHolder.INSTANCE;
		}
	}

	static final class IoCallable implements Callable<z> {
		@Override
		public z call() throws Exception {
			return IoHolder.INSTANCE;
		}
	}

	static final class TrampolineCallable implements Callable<z> {
		@Override
		public z call() throws Exception {
			return TrampolineHolder.INSTANCE;
		}
	}

	/**
	 * Each holder's INSTANCE is created when the holder class is first initialized. JVM
	 * class-initialization rules make this happen at most once and thread-safely.
	 */
	static final class TrampolineHolder {
		static final z INSTANCE = new io.reactivex.internal.schedulers.g_2();
	}

	static final class SingleHolder {
		static final z INSTANCE = new n_2();
	}

	static final class IoHolder {
		static final z INSTANCE = new io.reactivex.internal.schedulers.f_2();
	}

	static final class ComputationHolder {
		static final z INSTANCE = new io.reactivex.internal.schedulers.b_2();
	}
}
