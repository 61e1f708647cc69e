package observers;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/** An observer that ignores every event its subclass does not override; errors are dropped. */
public abstract class ObserverBase<T> implements Observer<T> {
    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onComplete() {
    }
}
