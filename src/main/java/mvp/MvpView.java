package mvp;

/**
 * The view side of an {@link MvpPresenter}.
 */
public interface MvpView {
}
