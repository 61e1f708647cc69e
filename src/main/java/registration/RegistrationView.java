package registration;

import com.evernote.ui.landing.LandingActivity;

/** A sign-up page driven by a {@link RegistrationPresenter}: what the presenter asks of the page. */
public interface RegistrationView {

    LandingActivity getLandingActivity();

    boolean isFragmentActive();

    /** Shows the seconds left before a new code may be asked for. */
    void updateResendCountdown(int countdown);

    /** The resend countdown is over: the code button works again. */
    void resetCaptchaButton();

    void resendCaptcha();

    void showGenericProgressDialog();

    /** Shows the registration error dialog; a null message keeps the host's pending one. */
    void showRegistrationError(String errorMessage);
}
