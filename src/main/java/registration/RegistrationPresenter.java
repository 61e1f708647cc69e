package registration;

import android.os.CountDownTimer;

import com.evernote.util.PhoneAuthUtil;
import com.obnevio.eldaren.R;

import org.json.JSONObject;

import app.rx.RxSchedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

/** Sends the one-time codes of a phone sign-up page and runs its resend countdown. */
public class RegistrationPresenter<V extends RegistrationView> extends BaseRegistrationPresenter<V> {

    /** Seconds before a new code may be asked for. */
    private static final int RESEND_SECONDS = 60;

    private CountDownTimer countDownTimer;

    public RegistrationPresenter(V host) {
        super(host);
    }

    /**
     * Asks the service to send a one-time code. Reading of the arguments: a non-null username sends
     * the code to that account name instead of the number; startCountdown starts the resend
     * countdown once the code is sent; isResend only tells the log apart.
     */
    public void sendOneTimePassword(final String mobileNumber, final boolean isResend, final boolean startCountdown,
                                    final String username, final boolean useVoiceOtp) {
        RegistrationState.logger.infoWithThrowable("sendOneTimePassword resend=" + isResend, null);
        PhoneAuthUtil.sendOneTimePassword(username != null ? username : mobileNumber, useVoiceOtp, username != null)
                .subscribeOn(RxSchedulers.ioScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JSONObject>() {
                    @Override
                    public void accept(JSONObject result) {
                        if (!host.isFragmentActive()) {
                            return;
                        }
                        // Read like the other code requests' replies ("success").
                        if (!result.optBoolean("success")) {
                            host.resetCaptchaButton();
                            host.showRegistrationError(host.getLandingActivity().getString(R.string.mobile_sent_sms_fail));
                        } else if (startCountdown) {
                            startResendCountdown();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        RegistrationState.logger.errorWithThrowable("sendOneTimePassword failed", e);
                        if (host.isFragmentActive()) {
                            host.resetCaptchaButton();
                            host.showRegistrationError(host.getLandingActivity().getString(R.string.mobile_sent_sms_fail));
                        }
                    }
                });
    }

    private void startResendCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(RESEND_SECONDS * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (host.isFragmentActive()) {
                    host.updateResendCountdown((int) (millisUntilFinished / 1000L) + 1);
                }
            }

            @Override
            public void onFinish() {
                if (host.isFragmentActive()) {
                    host.resetCaptchaButton();
                }
            }
        };
        countDownTimer.start();
    }
}
