package registration;

/** Holds the page a registration presenter works for. */
public class BaseRegistrationPresenter<V extends RegistrationView> {

    public final V host;

    public BaseRegistrationPresenter(V host) {
        this.host = host;
    }
}
