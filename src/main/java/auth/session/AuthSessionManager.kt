/*
 * Runs one biometric authentication attempt at a time for the current session id and hands its
 * result out as a BehaviorSubject. beginSession records the id and starts an attempt. sessionState
 * returns the live subject for that id, starting a fresh attempt if the last one ended.
 * completeSession stops the attempt and clears it. Every method locks the instance, so the subject
 * pair and sessionId change together.
 */
package auth.session

import com.evernote.android.ui.pinlock.biometrics.BiometricManager
import common.Signal
import io.reactivex.functions.Action
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.android.schedulers.AndroidSchedulers

class AuthSessionManager(private val biometrics: BiometricManager) {
    companion object {
        private val defaultState = object : BiometricManager.AuthResult {}
        /**
         * Shared subject with no initial value, returned for ids that are not current so callers
         * never get null.
         */
        private val defaultSubject: BehaviorSubject<BiometricManager.AuthResult> = BehaviorSubject.create()
    }

    private var stateSubject: BehaviorSubject<BiometricManager.AuthResult>? = null
    private var retrySignal: io.reactivex.subjects.PublishSubject<Signal>? = null
    private var sessionId: Long = 0L

    @Synchronized
    private fun startAuthentication() {
        // A null pair means no attempt is running; both are set together here and cleared together
        // in completeSession.
        if (stateSubject == null || retrySignal == null) {
            stateSubject = BehaviorSubject.createDefault(defaultState)
            retrySignal = io.reactivex.subjects.PublishSubject.create()
            // doFinally reads sessionId when the stream ends, not when it starts; takeUntil ends
            // the stream, completing stateSubject, once retrySignal fires.
            biometrics.authenticate()
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(Action { completeSession(sessionId) })
                .takeUntil(retrySignal!!)
                .subscribe(stateSubject!!)
        }
    }

    @Synchronized
    fun completeSession(id: Long) {
        if (id == sessionId && stateSubject != null && retrySignal != null) {
            retrySignal!!.onNext(Signal)
            retrySignal = null
            stateSubject = null
        }
    }

    @Synchronized
    fun sessionState(id: Long): BehaviorSubject<BiometricManager.AuthResult> =
        if (id == sessionId) {
            startAuthentication()
            stateSubject!!
        } else {
            defaultSubject
        }

    @Synchronized
    fun beginSession(id: Long) {
        sessionId = id
        startAuthentication()
    }
}
