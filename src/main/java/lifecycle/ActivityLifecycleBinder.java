/*
 * Ends a stream when a given activity is destroyed. Activities that are lifecycle owners go to
 * LifecycleTransformers. For any other activity, an Observable registers application-wide activity
 * callbacks on the main thread and emits once the activity is gone. The returned transformer cuts
 * the upstream off at that emission with takeUntil. The callbacks are unregistered when that
 * subscription is disposed.
 */
package lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Ends a stream when an activity is destroyed, for activities that are not lifecycle owners too.
 */
public final class ActivityLifecycleBinder {

    /**
     * Only static helpers; never instantiated.
     */
    private ActivityLifecycleBinder() {
    }

    /** An Observable composed with this completes when activity is destroyed. */
    public static <T> ObservableTransformer<T, T> bind(final Activity activity) {
        // Lifecycle owners follow their own Lifecycle, so no application callbacks are needed.
        if (activity instanceof LifecycleOwner) {
            return LifecycleTransformers.bindToActivity((LifecycleOwner) activity);
        }
        // Cold: each subscription of a composed stream registers its own callbacks.
        final Observable<Object> destroyed = Observable.create(emitter -> {
            // An activity that is already destroyed emits at once, because no later destroy
            // callback would come.
            if (activity.isDestroyed()) {
                emitter.onNext(activity);
                return;
            }
            final Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityDestroyed(@NonNull Activity destroyedActivity) {
                    // Callbacks arrive for every activity of the application, so only this
                    // instance, compared by identity, ends the stream.
                    if (destroyedActivity == activity) {
                        emitter.onNext(activity);
                    }
                }

                @Override
                public void onActivityCreated(@NonNull Activity a, @Nullable Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(@NonNull Activity a) {
                }

                @Override
                public void onActivityResumed(@NonNull Activity a) {
                }

                @Override
                public void onActivityPaused(@NonNull Activity a) {
                }

                @Override
                public void onActivityStopped(@NonNull Activity a) {
                }

                @Override
                public void onActivitySaveInstanceState(@NonNull Activity a, @NonNull Bundle outState) {
                }
            };
            activity.getApplication().registerActivityLifecycleCallbacks(callbacks);
            // Removes the callbacks once takeUntil disposes after the first emission, or the
            // downstream disposes. Without this the application would keep holding them and the
            // activity they capture.
            emitter.setCancellable(() -> activity.getApplication().unregisterActivityLifecycleCallbacks(callbacks));
        }).subscribeOn(AndroidSchedulers.mainThread());
        return upstream -> upstream.takeUntil(destroyed);
    }
}
