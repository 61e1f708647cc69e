package mvp;

/**
 * Joins a model with the view it drives.
 */
public class MvpPresenter<V extends MvpView> {
    private final Object model;
    private final V view;

    /** For presenters that hold neither model nor view here (their subclasses keep their own state). */
    protected MvpPresenter() {
        this(null, null);
    }

    public MvpPresenter(Object model, V view) {
        this.model = model;
        this.view = view;
    }

    public Object getModel() {
        return model;
    }

    public V getView() {
        return view;
    }
}
