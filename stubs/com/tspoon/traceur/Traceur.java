// Stand-in for Traceur: once enabled, each RxJava Observable, Single, Maybe and Completable records where it was assembled and adds that trace to the errors it passes on.
package com.tspoon.traceur;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.Maybe;
import io.reactivex.MaybeObserver;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.plugins.RxJavaPlugins;

public final class Traceur {
    private Traceur() {
    }

    /**
     * Only Observable, Single, Maybe and Completable assembly is hooked here, unlike Traceur,
     * which also wraps Flowable, connectable and parallel sources.
     */
    public static synchronized void enableLogging() {
        RxJavaPlugins.setOnObservableAssembly(source -> new TracedObservable<>(source));
        RxJavaPlugins.setOnSingleAssembly(source -> new TracedSingle<>(source));
        RxJavaPlugins.setOnMaybeAssembly(source -> new TracedMaybe<>(source));
        RxJavaPlugins.setOnCompletableAssembly(TracedCompletable::new);
    }

    /** Where an Rx source was assembled. */
    static final class AssemblyTrace extends Throwable {
        AssemblyTrace() {
            super("Rx source assembled here");
        }
    }

    private static Throwable traced(Throwable error, AssemblyTrace trace) {
        if (error != trace) {
            // The trace goes on the error as a suppressed exception here, unlike Traceur, which
            // sets its TraceurException as the cause at the end of the error's cause chain.
            error.addSuppressed(trace);
        }
        return error;
    }

    private static final class TracedObservable<T> extends Observable<T> {
        private final Observable<T> source;
        private final AssemblyTrace trace = new AssemblyTrace();

        TracedObservable(Observable<T> source) {
            this.source = source;
        }

        @Override
        protected void subscribeActual(Observer<? super T> observer) {
            source.subscribe(new Observer<T>() {
                @Override
                public void onSubscribe(Disposable d) {
                    observer.onSubscribe(d);
                }

                @Override
                public void onNext(T t) {
                    observer.onNext(t);
                }

                @Override
                public void onError(Throwable e) {
                    observer.onError(traced(e, trace));
                }

                @Override
                public void onComplete() {
                    observer.onComplete();
                }
            });
        }
    }

    private static final class TracedSingle<T> extends Single<T> {
        private final Single<T> source;
        private final AssemblyTrace trace = new AssemblyTrace();

        TracedSingle(Single<T> source) {
            this.source = source;
        }

        @Override
        protected void subscribeActual(SingleObserver<? super T> observer) {
            source.subscribe(new SingleObserver<T>() {
                @Override
                public void onSubscribe(Disposable d) {
                    observer.onSubscribe(d);
                }

                @Override
                public void onSuccess(T t) {
                    observer.onSuccess(t);
                }

                @Override
                public void onError(Throwable e) {
                    observer.onError(traced(e, trace));
                }
            });
        }
    }

    private static final class TracedMaybe<T> extends Maybe<T> {
        private final Maybe<T> source;
        private final AssemblyTrace trace = new AssemblyTrace();

        TracedMaybe(Maybe<T> source) {
            this.source = source;
        }

        @Override
        protected void subscribeActual(MaybeObserver<? super T> observer) {
            source.subscribe(new MaybeObserver<T>() {
                @Override
                public void onSubscribe(Disposable d) {
                    observer.onSubscribe(d);
                }

                @Override
                public void onSuccess(T t) {
                    observer.onSuccess(t);
                }

                @Override
                public void onError(Throwable e) {
                    observer.onError(traced(e, trace));
                }

                @Override
                public void onComplete() {
                    observer.onComplete();
                }
            });
        }
    }

    private static final class TracedCompletable extends Completable {
        private final Completable source;
        private final AssemblyTrace trace = new AssemblyTrace();

        TracedCompletable(Completable source) {
            this.source = source;
        }

        @Override
        protected void subscribeActual(CompletableObserver observer) {
            source.subscribe(new CompletableObserver() {
                @Override
                public void onSubscribe(Disposable d) {
                    observer.onSubscribe(d);
                }

                @Override
                public void onError(Throwable e) {
                    observer.onError(traced(e, trace));
                }

                @Override
                public void onComplete() {
                    observer.onComplete();
                }
            });
        }
    }
}
