/*
 * Drives the account-creation screen of the landing flow. It binds the email/password form, checks
 * each field after a typing pause and submits a registration request through the host activity. It
 * then reacts to the registration and login results that come back. Bootstrap data from
 * BootstrapManager decides when the create-account button is enabled, what the disclaimer says,
 * and whether the Google sign-in layout replaces the full form. Dialogs are raised on the activity
 * by numeric id, either at once or deferred through mShouldShowDialog while the fragment is
 * hidden. Error strings cached in the companion by onCreateView are read later by
 * handleRegistrationResult, so a view must have been created before results arrive.
 */
package com.evernote.ui.landing

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.Html
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.method.PasswordTransformationMethod
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import bootstrap.BootstrapInfo
import com.evernote.Evernote
import com.evernote.Pref
import com.evernote.android.plurals.PluralFormatter
import com.evernote.android.plurals.PluralsFormatterType
import com.evernote.android.state.State
import com.evernote.client.VersionSupport
import com.evernote.client.gtm.tests.RegVisualCleanupTest
import com.evernote.client.tracker.Tracker
import com.evernote.constants.EvernoteConstants
import com.evernote.ui.helper.BootstrapManager
import com.evernote.ui.helper.ScreenUtils
import com.evernote.ui.widget.EvernoteEditText
import com.evernote.ui.widget.EvernoteScrollView
import com.evernote.ui.widgetfle.WidgetFleActivity
import com.evernote.util.ConfigUtil
import com.evernote.util.Features
import com.evernote.util.IntentUtil
import com.evernote.util.ServiceLocator
import com.obnevio.eldaren.R
import com.obnevio.eldaren.util.EldarenTracker
import component.ComponentRegistry
import logging.TaggedLogger
import text2.LayoutUtils
import text2.LogFormat

/**
 * Generic over the landing activity so that mActivity, from AuthDialogFragment, exposes the
 * dialog, bootstrap and navigation calls used throughout; the same instance handles both
 * registration and login results.
 */
open class RegistrationFragment<T : LandingActivityV7> : AuthDialogFragment<T>(), RegistrationResultHandler,
        LoginResultHandler {

    private var emailCheckIcon: ImageView? = null
    private var passwordCheckIcon: ImageView? = null
    private var emailErrorIcon: ImageView? = null
    private var passwordErrorIcon: ImageView? = null
    protected var registerMessageView: TextView? = null
    private var registrationTitleView: TextView? = null
    private var registrationTitleKeyboardView: TextView? = null
    protected var registerButton: TextView? = null
    private var pluralsFormatter: PluralFormatter? = null

    protected var scrollView: EvernoteScrollView? = null
    protected var focusStealer: View? = null
    protected var rootLayout: ViewGroup? = null
    protected var googleSsoLayout: ViewGroup? = null
    protected var ssoOrContainer: ViewGroup? = null
    protected var confirmEmailLayout: ViewGroup? = null
    protected var emailPopup: TextView? = null
    protected var passwordPopup: TextView? = null
    protected var emailEdit: TextView? = null
    protected var passwordEdit: EvernoteEditText? = null
    protected var disclaimerText: TextView? = null
    protected var signInButton: View? = null
    protected var errorText: TextView? = null
    protected var signInButton2: View? = null
    protected var tryAgainButton: TextView? = null
    /**
     * Shared message slot filled by validatePassword whenever a check fails; both verify runnables
     * and the error dialog text read it, so it always holds the most recent failure, never a
     * cleared value.
     */
    var passwordErrorMessage: String? = null
    protected var alreadyHaveAccountView: TextView? = null
    /**
     * Only gates extra debug logging in onCreateView and refreshEmailSuggestions; it is fixed when
     * the fragment is constructed.
     */
    protected val isDebugBuild = !Evernote.isBootFlag()
    /**
     * Posts the delayed field-validation runnables; removing callbacks on it is what cancels a
     * pending check.
     */
    protected val handler = Handler()
    private val bootstrapManager = BootstrapManager.getInstance()
    /**
     * Becomes true on the first password edit and blocks refreshEmailSuggestions from overwriting
     * the email field afterwards; saved with instance state so it survives recreation.
     */
    @State
    protected var mbUserEdited = false
    /**
     * Chooses between the Google-first layout (false) and the full email form (true) in
     * showFullRegisterLayout; read from fragment arguments only on first creation, then restored
     * from saved state.
     */
    @State
    @JvmField
    protected var mShowFullRegisterPage = false
    /**
     * One-shot guards for onBootstrapError: each dialog appears at most once per fragment
     * instance, and these are not saved state, so a recreated fragment may show them again.
     */
    protected var showUnsupportedVersionDialog = true
    protected var showBootstrapErrorDialog = true

    /**
     * Single listener shared by the register button; the try-again branch shows the waiting text
     * and asks the activity for bootstrap info again, and the button is re-enabled later by
     * updateSignUpButton once data arrives.
     */
    private val buttonClickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            when (view.id) {
                R.id.landing_register_button -> submit2()
                R.id.landing_try_again -> {
                    registerButton!!.setText(R.string.waiting_for_connection)
                    mActivity.getBootstrapInfo()
                }
                else -> { }
            }
        }
    }

    /**
     * A null message keeps whatever msDialogMessage already holds, so after a failed
     * validatePassword the dialog shows that password error; the second argument only labels the
     * failure event sent to Tracker.
     */
    fun showRegistrationErrorDialog2(msDialogMessage: String?, s: String?) {
        Tracker.trackEvent("internal_android_register", "failure", s)
        if (msDialogMessage != null) {
            mActivity.msDialogMessage = msDialogMessage
        }
        mActivity.mCurrentDialog = 1052
        LOG.debugWithThrowable("showRegistrationErrorDialog(): launching REGISTRATION_ERROR dialog", null)
        mActivity.betterShowDialog(1052)
    }

    /**
     * Routes the current bootstrap state: data with info goes to handleBootstrapInfo, otherwise a
     * non-empty activity error string goes to onBootstrapError; with no data and an empty error
     * nothing happens.
     */
    private fun handleBootstrapError() {
        val bootstrapData = BootstrapManager.getInstance().bootstrapData
        if (bootstrapData != null) {
            if (bootstrapData.info != null) {
                handleBootstrapInfo()
            } else if (!TextUtils.isEmpty(mActivity.bootstrapError)) {
                onBootstrapError(mActivity.bootstrapError)
            }
        } else if (!TextUtils.isEmpty(mActivity.bootstrapError)) {
            onBootstrapError(mActivity.bootstrapError)
        }
    }

    /**
     * Unlike onBootstrapError this has no one-shot flag, so every call while the version is
     * unsupported shows dialog 3976 again; returns true so callers can stop their own flow.
     */
    private fun checkUnsupportedVersionDialog(): Boolean {
        if (!VersionSupport.isSupported()) {
            LOG.debugWithThrowable("checkAndShowUnsupportedVersionDialog - lastSupportedResult() returned false", null)
            mActivity.betterShowDialog(3976)
            mActivity.mShouldShowDialog = true
            return true
        }
        return false
    }

    /**
     * Does nothing until onCreateView has set rootLayout, which makes early bootstrap callbacks
     * harmless; with service info present it refreshes the manager, renders the disclaimer as
     * clickable HTML and lets updateSignUpButton enable the button.
     */
    private fun handleBootstrapInfo() {
        LOG.debugWithThrowable("handleBootstrapInfo", null)
        if (rootLayout == null) {
            LOG.debugWithThrowable("handleBootstrapInfo - not initialized yet, so returning.", null)
            return
        }
        if (BootstrapManager.getInstance().serviceInfo != null) {
            BootstrapManager.getInstance().refresh()
            disclaimerText!!.movementMethod = LinkMovementMethod.getInstance()
            val s = EvernoteConstants.formatDisclaimer(mActivity.getString(R.string.registration_disclaimer), null)
            disclaimerText!!.text = Html.fromHtml(s)
            // Link colour follows the visual-cleanup test so links match the rest of the variant
            // layout chosen by layoutId.
            disclaimerText!!.setLinkTextColor(mActivity
                    .resources
                    .getColor(if (RegVisualCleanupTest.showVisualChange()) R.color.new_evernote_green else R.color.landing_link_text))
            updateSignUpButton()
        }
    }

    /**
     * Rebuilds the disclaimer from the activity's text only when the bootstrap info lists at least
     * one profile; with none, the existing disclaimer text is left as is.
     */
    private fun refreshDisclaimerText() {
        if (disclaimerText == null) {
            return
        }
        val info = BootstrapManager.getInstance().bootstrapData
        if (info != null) {
            val bootstrapInfo = info.info
            if (bootstrapInfo != null && bootstrapInfo.profiles != null && bootstrapInfo.profiles.size > 0) {
                disclaimerText!!.movementMethod = LinkMovementMethod.getInstance()
                val s = mActivity.getDisclaimerText(null)
                disclaimerText!!.text = Html.fromHtml(s)
                disclaimerText!!.setLinkTextColor(mActivity
                        .resources
                        .getColor(if (RegVisualCleanupTest.showVisualChange()) R.color.new_evernote_green else R.color.landing_link_text))
            }
        }
    }

    /**
     * Called from onCreateView, notifyVisible and onBootstrapRefreshed to re-apply the layout for
     * the current account's features; the sign-in link is hidden but still wired, so a subclass
     * can reveal it.
     */
    open fun refreshForSplitTestGroup() {
        if (alreadyHaveAccountView != null) {
            alreadyHaveAccountView!!.visibility = View.GONE
            alreadyHaveAccountView!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    mActivity.showLoginPage(false, true, false, false, false)
                }
            })
        } else {
            LOG.debugWithThrowable("refreshForSplitTestGroup - mAlreadyHaveAccountView is null", null)
        }

        // Only three views are null-checked, yet both branches also dereference ssoOrContainer and
        // disclaimerText, so all five must be bound together by bindViews.
        if (registerButton != null && googleSsoLayout != null && confirmEmailLayout != null) {
            // With Google OpenID available the layout is delegated to showFullRegisterLayout;
            // without it the plain email form is forced and the Google block and its separator are
            // hidden.
            if (ServiceLocator.features().isFeatureAvailableForAccount(Features.Feature.OPENID_GOOGLE, account)) {
                showFullRegisterLayout()
            } else {
                registerButton!!.visibility = View.VISIBLE
                confirmEmailLayout!!.visibility = View.VISIBLE
                googleSsoLayout!!.visibility = View.GONE
                ssoOrContainer!!.visibility = View.GONE
                if (!com.google.android.exoplayer2.util.UiUtils.isPrivacyPolicyAgreed()) {
                    disclaimerText!!.visibility = View.VISIBLE
                } else {
                    disclaimerText!!.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Worked states: with mShowFullRegisterPage false the register button and email block are GONE
     * and the Google block is VISIBLE; with it true those flip and the separator becomes VISIBLE.
     * The disclaimer is hidden on the full page outside the visual-cleanup variant, otherwise it
     * shows only until the privacy policy has been agreed.
     */
    protected open fun showFullRegisterLayout() {
        registerButton!!.visibility = if (mShowFullRegisterPage) View.VISIBLE else View.GONE
        registerButton!!.setText(R.string.create_account_caps)
        confirmEmailLayout!!.visibility = if (mShowFullRegisterPage) View.VISIBLE else View.GONE
        googleSsoLayout!!.visibility = if (mShowFullRegisterPage) View.GONE else View.VISIBLE
        ssoOrContainer!!.visibility = if (mShowFullRegisterPage) View.VISIBLE else View.GONE
        if (mShowFullRegisterPage && !RegVisualCleanupTest.showVisualChange()) {
            disclaimerText!!.visibility = View.GONE
        } else {
            if (!com.google.android.exoplayer2.util.UiUtils.isPrivacyPolicyAgreed()) {
                disclaimerText!!.visibility = View.VISIBLE
            } else {
                disclaimerText!!.visibility = View.GONE
            }
        }
        // signInButton doubles as an init flag so the sign-up click listener and both Google
        // sign-in buttons are wired only once, however often this layout refresh runs.
        if (signInButton == null) {
            rootLayout!!.findViewById<View>(R.id.sign_up_button).setOnClickListener(ShowFullRegisterClickListener(this))
            signInButton = rootLayout!!.findViewById(R.id.sign_in_button)
            signInButton2 = rootLayout!!.findViewById(R.id.sign_in_button_2)
            mActivity.initGoogleSignInButton(signInButton!!, 1201)
            mActivity.initGoogleSignInButton(signInButton2!!, 1201)
        }
    }

    /**
     * Same routing as handleBootstrapError, except available info goes through
     * onBootstrapInfoReceived so suggestions, OpenID layout and disclaimer are refreshed too; the
     * split-test layout is then re-applied regardless of the bootstrap outcome.
     */
    override fun notifyVisible() {
        if (mActivity == null) {
            LOG.warnWithThrowable("notifyVisible(): null mActivity", null)
            return
        }

        val bootstrapData = BootstrapManager.getInstance().bootstrapData
        if (bootstrapData != null) {
            val bootstrapInfo = bootstrapData.info
            if (bootstrapInfo != null) {
                onBootstrapInfoReceived(bootstrapInfo)
            } else if (!TextUtils.isEmpty(mActivity.bootstrapError)) {
                onBootstrapError(mActivity.bootstrapError)
            }
        } else if (!TextUtils.isEmpty(mActivity.bootstrapError)) {
            onBootstrapError(mActivity.bootstrapError)
        }

        refreshForSplitTestGroup()
    }

    /**
     * Removes its own pending copy first so a run never leaves a duplicate queued. On success it
     * shows the check icon and hides the popup.
     */
    protected val verifyEmailRunnable = object : Runnable {
        override fun run() {
            handler.removeCallbacks(this)
            val email = getEmail()
            if (mActivity != null && mActivity.validateEmail(email)) {
                LogFormat.logMessage("validateEmail()::", email, "::passed", LOG, null)
                setFieldConfirmation(true, true)
                emailPopup!!.visibility = View.GONE
            } else {
                // The failure text comes from passwordErrorMessage, the field validatePassword
                // fills; when that is empty only a warning is logged and the icons stay unchanged.
                // The popup is made visible only while the email field has focus, so a check that
                // fires after focus has moved just updates the icons.
                LogFormat.logMessage("validateEmail()::", email, "::failed", LOG, null)
                if (!TextUtils.isEmpty(passwordErrorMessage)) {
                    setFieldConfirmation(true, false)
                    emailPopup!!.text = passwordErrorMessage
                    if (emailEdit!!.hasFocus()) {
                        emailPopup!!.visibility = View.VISIBLE
                    }
                } else {
                    LOG.warnWithThrowable("mVerifyEmailRunnable - trying to show error dialog with no error text; aborting", null)
                }
            }
        }
    }

    /**
     * Posted by passwordTextWatcher 1200 ms after the last edit; validatePassword both decides the
     * outcome and refreshes passwordErrorMessage, which is then copied into the popup.
     */
    protected val verifyPasswordRunnable = object : Runnable {
        override fun run() {
            handler.removeCallbacks(this)
            val password = getPassword()
            if (validatePassword(password)) {
                setFieldConfirmation(false, true)
                passwordPopup!!.visibility = View.GONE
            } else {
                setFieldConfirmation(false, false)
                passwordPopup!!.text = passwordErrorMessage
                if (passwordEdit!!.hasFocus()) {
                    passwordPopup!!.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Order matters: handleBootstrapInfo enables the button before suggestions, OpenID layout and
     * disclaimer are refreshed, and the onBootstrapInfoUpdated hook runs last, when the screen
     * already reflects the new data.
     */
    override fun onBootstrapInfoReceived(info: BootstrapInfo) {
        LOG.debugWithThrowable("bootstrapInfoReceived", null)
        handleBootstrapInfo()
        refreshEmailSuggestions()
        refreshOpenIdLayout()
        refreshDisclaimerText()
        onBootstrapInfoUpdated()
    }

    override fun getTitle(context: Context, i: Int): String {
        return context.getString(R.string.create_account_caps)
    }

    /**
     * Builds only dialogs 1053 and 1054 here; any other id returns null. Both offer a path to the
     * login page through showLoginPage2.
     */
    override fun buildDialog(i: Int): Dialog? {
        var dialog: Dialog? = null
        when (i) {
            1054 -> dialog = mActivity.buildErrorDialog(mActivity.getString(R.string.register_error), mActivity.getString(R.string.registered_but_cant_login), mActivity.getString(R.string.ok), object : Runnable {
                override fun run() {
                    showLoginPage2()
                }
            }, false)
            // The WeChat subclass reuses this dialog with its own title and description; every
            // other instance gets the generic email-in-use text.
            1053 -> dialog = mActivity.buildErrorNeutralActionDialog(
                    mActivity.getString(if (this is RegistrationFragmentFromWechat) R.string.wechat_account_exist_title else R.string.register_error),
                    mActivity.getString(if (this is RegistrationFragmentFromWechat) R.string.wechat_account_exist_desc else R.string.email_in_use_dialog),
                    mActivity.getString(R.string.ok),
                    mActivity.getString(R.string.sign_in),
                    object : Runnable {
                        override fun run() {
                            showLoginPage2()
                        }
                    })
            else -> { }
        }
        return dialog
    }

    /**
     * Overridable so subclasses can change where the sign-in actions of dialogs 1053 and 1054
     * lead.
     */
    protected open fun showLoginPage2() {
        mActivity.showLoginPage(false, true, false, false, false)
    }

    /**
     * Precondition: rootLayout must already be assigned, because the later lookups go through
     * rootLayout rather than the viewGroup argument; onCreateView sets it just before calling
     * this.
     */
    protected open fun bindViews(viewGroup: ViewGroup): Unit {
        disclaimerText = viewGroup.findViewById(R.id.landing_disclaimer)
        registerButton = viewGroup.findViewById(R.id.landing_register_button)
        tryAgainButton = viewGroup.findViewById(R.id.landing_try_again)
        errorText = viewGroup.findViewById(R.id.landing_error)
        emailCheckIcon = viewGroup.findViewById(R.id.landing_email_check)
        passwordCheckIcon = viewGroup.findViewById(R.id.landing_password_check)
        emailErrorIcon = viewGroup.findViewById(R.id.landing_email_x)
        passwordErrorIcon = viewGroup.findViewById(R.id.landing_password_x)
        emailPopup = viewGroup.findViewById(R.id.email_popup)
        passwordPopup = viewGroup.findViewById(R.id.password_popup)
        emailEdit = viewGroup.findViewById(R.id.landing_email)
        // The visual-cleanup variant replaces the email field hint.
        if (RegVisualCleanupTest.showVisualChange()) {
            emailEdit!!.setHint(R.string.email)
        }
        alreadyHaveAccountView = viewGroup.findViewById(R.id.already_have_account_sign_in)
        passwordEdit = viewGroup.findViewById(R.id.landing_password)
        googleSsoLayout = rootLayout!!.findViewById(R.id.google_sso_layout)
        ssoOrContainer = rootLayout!!.findViewById(R.id.sso_or_container)
        confirmEmailLayout = rootLayout!!.findViewById(R.id.confirm_email_layout)
        scrollView = rootLayout!!.findViewById(R.id.landing_scroll_view)
        focusStealer = rootLayout!!.findViewById(R.id.focus_stealer)
        emailPopup = rootLayout!!.findViewById(R.id.email_popup)
        passwordPopup = rootLayout!!.findViewById(R.id.password_popup)
        registerMessageView = rootLayout!!.findViewById(R.id.yx_register_msg)
        registrationTitleView = rootLayout!!.findViewById(R.id.registration_title)
        registrationTitleKeyboardView = rootLayout!!.findViewById(R.id.registration_title_open_keyboard)
    }

    /**
     * The plural formatter is needed by validatePassword for the too-short and too-long messages,
     * so it must exist before any password is checked.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pluralsFormatter = ComponentRegistry.instance.component(mActivity, PluralsFormatterType::class.java).pluralFormatter()
    }

    override fun onCreateView(inflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?): View? {
        super.onCreateView(inflater, viewGroup, bundle)

        // These strings go into companion fields shared by every instance;
        // handleRegistrationResult compares server error text against them and dereferences them
        // with !!, so this must run before any registration result is handled.
        captchaErrorText = mActivity.getString(R.string.invalid_captcha)
        accountExistsText = mActivity.getString(R.string.account_exists)
        accountDeactivatedText = mActivity.getString(R.string.account_deactivated)

        // rootLayout is assigned before bindViews because bindViews reads several views through
        // it.
        rootLayout = inflater.inflate(layoutId, viewGroup, false) as ViewGroup
        bindViews(rootLayout as ViewGroup)

        val string = mActivity.getString(R.string.sign_in_caps)
        val s = mActivity.getString(R.string.already_have_account) + " " + string
        val spannableString = SpannableString(s)
        // The colour span starts where the sign-in text begins and runs to the end. For example,
        // "Have an account?" plus a space and "SIGN IN" gives a 24-character string with the span
        // on indexes 17 to 24.
        spannableString.setSpan(ForegroundColorSpan(mActivity.resources.getColor(R.color.new_evernote_green)), s.indexOf(string), s.length, 17)

        if (alreadyHaveAccountView != null) {
            alreadyHaveAccountView!!.text = spannableString
        }

        rootLayout!!.setBackgroundColor(mActivity.resources.getColor(R.color.white))

        registerButton!!.setOnClickListener(buttonClickListener)
        disclaimerText!!.text = String.format(mActivity.getString(R.string.registration_disclaimer), "", "", "", "")
        emailEdit!!.setOnClickListener(BackClickListener(this))
        passwordEdit!!.setOnKeyListener(RegistrationEnterKeyListener(this))
        passwordEdit!!.setOnFocusChangeListener(focusChangeListener)
        passwordEdit!!.setTransformationMethod(PasswordTransformationMethod())
        passwordEdit!!.addTextChangedListener(passwordTextWatcher)

        // Prefills the email saved by submit2 on an earlier attempt; a username from saved
        // instance state, applied further down, takes precedence.
        val string2 = Pref.RegistrationPrefKeyMobile.value()
        if (!TextUtils.isEmpty(string2)) {
            emailEdit!!.text = string2
        }

        // The button starts disabled with the waiting label; updateSignUpButton enables it only
        // once bootstrap conditions allow.
        registerButton!!.isEnabled = false
        registerButton!!.setText(R.string.waiting_for_connection)

        // This first layout pass runs before mShowFullRegisterPage is read from the arguments; the
        // second call further down applies the argument value.
        refreshForSplitTestGroup()
        handleBootstrapError()
        this.rootLayout = rootLayout

        val args = arguments
        // Arguments are applied only on a fresh creation; on recreation the saved
        // mShowFullRegisterPage wins.
        if (bundle == null && args != null) {
            mShowFullRegisterPage = args.getBoolean("SHOW_FULL_REGISTER_PAGE", false)
        }
        if (isDebugBuild) {
            LogFormat.appendAndLog(LayoutUtils.newBuilder("onCreateView - mShowFullRegisterPage:"), mShowFullRegisterPage, LOG, null)
        }

        BootstrapManager.getInstance().refresh()

        updateSignUpButton()

        this.registerButton!!.setOnClickListener(buttonClickListener)
        this.disclaimerText!!.text = String.format(mActivity.getString(R.string.registration_disclaimer), "", "", "", "")

        // Pressing back inside the password field moves focus to the hidden focus stealer, which
        // takes focus off the field.
        val backPressListener: EvernoteEditText.BackListeningInterface = object : EvernoteEditText.BackListeningInterface {
            override fun onBackPressed() {
                focusStealer!!.requestFocus()
            }
        }

        // Restores the email written by onSaveInstanceState under the same key.
        if (bundle != null && bundle.containsKey("EXTRA_PREFILL_USERNAME")) {
            emailEdit!!.text = bundle.getString("EXTRA_PREFILL_USERNAME")
        }

        this.passwordEdit!!.setBackListeningInterface(backPressListener)
        refreshForSplitTestGroup()
        refreshOpenIdLayout()

        return this.rootLayout
    }

    /**
     * Left empty, so visibility hints from the pager never reach the base class; visibility work
     * goes through notifyVisible instead.
     */
    override fun setUserVisibleHint(z: Boolean) {}

    /**
     * Each resume refreshes bootstrap data and re-runs the same routing as creation, so an error
     * or new data that arrived while paused is reflected.
     */
    override fun onResume() {
        LOG.debugWithThrowable("onResume", null)
        super.onResume()
        BootstrapManager.getInstance().refresh()
        handleBootstrapError()
        refreshEmailSuggestions()
        refreshDisclaimerText()
        onBootstrapInfoUpdated()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("EXTRA_PREFILL_USERNAME", getEmail())
        super.onSaveInstanceState(outState)
    }

    /**
     * Swaps the normal title for the keyboard-open title; returns false without consuming the
     * event.
     */
    override fun onSoftKeyboardStateChanged(isVisible: Boolean): Boolean {
        registrationTitleView?.visibility = if (isVisible) View.GONE else View.VISIBLE
        registrationTitleKeyboardView?.visibility = if (isVisible) View.VISIBLE else View.GONE
        return false
    }

    /**
     * Any non-null focusEdit, including false, opens the keyboard on the password field after 200
     * ms; only null skips it.
     */
    open fun fragmentWillBeShown(focusEdit: Boolean?) {
        if (emailEdit == null || passwordEdit == null) {
            LOG.warnWithThrowable("fragmentWillBeShown - views are not loaded; aborting", null)
            return
        }
        refreshEmailSuggestions()
        if (focusEdit != null) {
            ScreenUtils.showKeyboardDelayed(passwordEdit, 200)
        }
        refreshOpenIdLayout()
    }

    /**
     * Re-applies the Google layout only when the feature is available; otherwise the current
     * layout is left alone.
     */
    protected open fun refreshOpenIdLayout() {
        if (ServiceLocator.features().isFeatureAvailableForAccount(Features.Feature.OPENID_GOOGLE, account)) {
            showFullRegisterLayout()
        }
    }

    /**
     * The visual-cleanup test picks the layout, so every view id looked up in bindViews must exist
     * in both layouts.
     */
    protected open val layoutId: Int
        get() = if (RegVisualCleanupTest.showVisualChange()) R.layout.landing_registration_fragment_v7_visual_cleanup
        else R.layout.landing_registration_fragment_v7

    /**
     * email picks which pair of icons to change and good picks check over cross. Exceptions, such
     * as a missing icon view, are caught and logged rather than thrown.
     */
    protected open fun setFieldConfirmation(email: Boolean, good: Boolean) {
        try {
            if (email) {
                if (good) {
                    emailCheckIcon!!.visibility = View.VISIBLE
                    emailErrorIcon!!.visibility = View.GONE
                } else {
                    emailCheckIcon!!.visibility = View.GONE
                    emailErrorIcon!!.visibility = View.VISIBLE
                }
            } else {
                if (good) {
                    passwordCheckIcon!!.visibility = View.VISIBLE
                    passwordErrorIcon!!.visibility = View.GONE
                } else {
                    passwordCheckIcon!!.visibility = View.GONE
                    passwordErrorIcon!!.visibility = View.VISIBLE
                }
            }
        } catch (e: Exception) {
            LOG.errorWithThrowable("setFieldConfirmation - exception thrown: ", e)
        }
    }

    /**
     * On focus gain a popup reappears only if it already has text and the value still fails
     * validation, so an empty popup is never shown.
     */
    private val focusChangeListener = object : View.OnFocusChangeListener {
        override fun onFocusChange(view: View, hasFocus: Boolean) {
            val isPassword = view.id == R.id.landing_password
            if (hasFocus) {
                if (isPassword) {
                    val password = (view as EditText).text.toString()
                    if (passwordPopup != null && !TextUtils.isEmpty(passwordPopup!!.text) && !validatePassword(password)) {
                        passwordPopup!!.visibility = View.VISIBLE
                    }
                } else {
                    LOG.debugWithThrowable("onFocusChange()::email is in focus", null)
                    val email = (view as EditText).text.toString()
                    if (emailPopup != null && !TextUtils.isEmpty(emailPopup!!.text) && mActivity != null
                            && !mActivity.validateEmail(email)) {
                        emailPopup!!.visibility = View.VISIBLE
                    }
                }
                // Only the password field scrolls into view
                if (isPassword) {
                    // Scrolls after 200 ms so the field sits 20 px below the top of the scroll
                    // view, once the keyboard has had time to change the layout.
                    view.postDelayed(object : Runnable {
                        override fun run() {
                            scrollView!!.scrollTo(0, view.top - 20)
                        }
                    }, 200)
                }
            } else {
                // Losing focus on the password field hides only its popup and returns; any other
                // view hides the email popup.
                if (isPassword && passwordPopup != null) {
                    passwordPopup!!.visibility = View.GONE
                    return
                }
                emailPopup?.visibility = View.GONE
            }
        }
    }

    /**
     * Identifier this fragment reports as its dialog id; it is separate from the ids handled in
     * buildDialog.
     */
    override fun getDialogId(): Int {
        return 1050
    }

    /**
     * Debounced check: each edit hides the password icons, cancels the pending runnable and
     * re-posts it, so typing "abc" quickly triggers one validation 1200 ms after the last key. An
     * emptied field schedules no check, leaving icons hidden.
     */
    val passwordTextWatcher = object : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}

        override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}

        override fun afterTextChanged(editable: Editable) {
            mbUserEdited = true
            hideFieldConfirmation(false)
            handler.removeCallbacks(verifyPasswordRunnable)
            if (editable.length > 0) {
                handler.postDelayed(verifyPasswordRunnable, 1200)
            }
        }
    }

    /**
     * Hook called by submit2 when the email is rejected; empty here, so by default that failure
     * shows nothing and submission just stops.
     */
    protected open fun onEmailValidationFailed(field: String, dialogProducer: DialogProducer) {

    }

    /**
     * Also clears the popup text, which keeps focusChangeListener from re-showing an old message,
     * since it requires non-empty popup text.
     */
    protected open fun hideFieldConfirmation(email: Boolean) {
        try {
            if (email) {
                emailErrorIcon!!.visibility = View.GONE
                emailCheckIcon!!.visibility = View.GONE
                emailPopup!!.visibility = View.GONE
                emailPopup!!.text = ""
            } else {
                passwordErrorIcon!!.visibility = View.GONE
                passwordCheckIcon!!.visibility = View.GONE
                passwordPopup!!.visibility = View.GONE
                passwordPopup!!.text = ""
            }
        } catch (e: Exception) {
            LOG.errorWithThrowable("hideFieldConfirmation - exception thrown: ", e)
        }
    }

    /**
     * Hook run after bootstrap updates on resume and on new info; empty in this class.
     */
    protected open fun onBootstrapInfoUpdated() {

    }

    /**
     * The unsupported-version dialog takes priority; the generic bootstrap error 1059 is shown
     * only while the version dialog is not chosen, and each appears at most once per instance.
     */
    override fun onBootstrapError(msg: String?) {
        if (showUnsupportedVersionDialog && !VersionSupport.isSupported()) {
            mActivity.betterShowDialog(3976)
            showUnsupportedVersionDialog = false
        } else if (showBootstrapErrorDialog) {
            mActivity.betterShowDialog(1059)
            showBootstrapErrorDialog = false
        }
    }

    override fun onBootstrapRefreshed() {
        refreshForSplitTestGroup()
    }

    /**
     * Returns false only for status 1; every other path returns true. Preconditions: the intent
     * must carry extras, and any non-success result must include an "error" string, because both
     * are dereferenced with !!.
     */
    override fun handleRegistrationResult(intent: Intent): Boolean {
        bootstrapManager.setLoading(false)
        val extras = intent.extras
        // For OpenID registration the email comes from the intent; otherwise it is read from the
        // form.
        val email = if (IntentUtil.isOpenIdIntent(intent)) intent.getStringExtra("email") else getEmail()
        val password = getPassword()
        val result = extras!!.getInt("status", 0)

        LOG.debugWithThrowable("handleRegisterResult() for::email=$email::result=$result::status=${extras.getString("error")}", null)

        EldarenTracker.trackRegisterPage("click_register_button")

        if (result == 1) {
            EldarenTracker.trackRegisterPage("signup_success")
            Tracker.trackEventWithValue(
                    "account_signup",
                    "success_yx_signup",
                    "en_signup_redirect", 1L)
            return false
        } else {
            val string = extras.getString("error")
            if (!TextUtils.isEmpty(string)) {
                Tracker.trackEvent("internal_android_register", "failure", "registration/$string")
            }
            // Error matching order: captcha text anywhere in the message, then the exact
            // can't-register text, then the dialog flag, OpenID, exact account-exists, and finally
            // substring checks for deactivated or existing accounts.
            if (string!!.contains(captchaErrorText!!)) {
                mActivity.showFragment("CAPTCHA_FRAGMENT_TAG")
                // The email and password are stored on the activity intent so the captcha screen
                // can reuse them.
                val intentCaptcha = mActivity.intent
                intentCaptcha.putExtra("email", email)
                intentCaptcha.putExtra("password", password)
                mActivity.intent = intentCaptcha
            } else if (string == mActivity.getString(R.string.cant_register)) {
                mActivity.showRegisterError(LayoutUtils.newBuilderWith(string, " ").append(mActivity.getString(R.string.please_try_again_later)).toString())
            } else {
                // When the intent asks for a dialog, dialog 1056 replaces every later branch,
                // including the OpenID association.
                if (IntentUtil.shouldShowDialog(intent) && mActivity != null) {
                    mActivity.betterShowDialog(1056)
                    return true
                }
                if (IntentUtil.isOpenIdIntent(intent)) {
                    mActivity.startOpenIdAssociation(email)
                } else if (string == mActivity.getString(R.string.account_exists)) {
                    // Field markers are set only if the email the result refers to is still the
                    // one in the form, so a result for an older entry does not flag a newly typed
                    // address.
                    if (email!! == getEmail()) {
                        setFieldConfirmation(true, false)
                        emailPopup!!.text = string
                    }
                    mActivity.msDialogMessage = mActivity.getString(R.string.email_in_use_dialog)
                    mActivity.mCurrentDialog = 1053
                    // A hidden fragment only sets mShouldShowDialog, leaving mCurrentDialog at
                    // 1053 so the activity can show it later.
                    if (mIsVisible) {
                        mActivity.betterShowDialog(1053)
                    } else {
                        mActivity.mShouldShowDialog = true
                    }
                } else {
                    // Reached when the message merely contains the cached texts; both checks can
                    // apply, and the later one sets the popup text last before the generic error
                    // is shown.
                    if (string.contains(accountDeactivatedText!!) && email!! == getEmail()) {
                        setFieldConfirmation(true, false)
                        emailPopup!!.setText(R.string.account_deactivated)
                    }
                    if (string.contains(accountExistsText!!) && email!! == getEmail()) {
                        setFieldConfirmation(true, false)
                        emailPopup!!.setText(R.string.account_exists)
                    }
                    mActivity.showRegisterError(string)
                }
                return true
            }
        }
        return true
    }

    override fun handleRegistrationUrlsResult(intent: Intent): Boolean {
        return false
    }

    /**
     * Resets mCurrentDialog first. Statuses 1, 4 and 5 return false without further work; any
     * other status needs a non-null "error" message, which is dereferenced with !!.
     */
    override fun handleLoginResult(intent: Intent): Boolean {
        val result = intent.getIntExtra("status", 0)
        val message = intent.getStringExtra("error")
        LOG.infoWithThrowable("handleLoginStatus()::result=$result mesg=$message", null)
        if (mActivity == null) {
            LOG.warnWithThrowable("handleLoginResult(): mActivity is null", null)
            return false
        }
        mActivity.mCurrentDialog = 0
        if (result == 1 || result == 4 || result == 5) {
            return false
        } else if (message!! == mActivity.getString(R.string.sso_associate_desc)) {
            mActivity.startOpenIdAssociation(intent.getStringExtra("extra"))
            return true
        } else if (message == mActivity.getString(R.string.sso_authentication_required)) {
            return false
        } else {
            LOG.errorWithThrowable(message, null)
            // An unsupported version shows its dialog instead of 1054; otherwise dialog 1054 is
            // shown, or deferred through mShouldShowDialog while the fragment is hidden.
            if (checkUnsupportedVersionDialog()) {
                return true
            }
            mActivity.msDialogMessage = mActivity.getString(R.string.registered_but_cant_login)
            mActivity.mCurrentDialog = 1054
            if (mIsVisible) {
                mActivity.betterShowDialog(1054)
            } else {
                mActivity.mShouldShowDialog = true
            }
            return true
        }
    }

    /**
     * The code from ScreenUtils.checkPassword selects the message: 1 is valid, 2 required, 3 and 4
     * format plurals with 6 and 64 as N, 5 adds a try-again suffix, and any other code keeps the
     * generic text. A failure also copies the message to the activity dialog text; a pass leaves
     * both old messages in place.
     */
    protected open fun validatePassword(s: String): Boolean {
        var message = mActivity.getString(R.string.invalid_password)
        var isValid = false
        when (ScreenUtils.checkPassword(s, passwordEdit!!.text.toString())) {
            1 -> {
                isValid = true
            }
            2 -> {
                message = mActivity.getString(R.string.password_required)
            }
            3 -> {
                message = pluralsFormatter!!.format(R.string.plural_password_too_short, "N", 6.toString())
            }
            4 -> {
                message = pluralsFormatter!!.format(R.string.plural_password_too_long, "N", 64.toString())
            }
            5 -> {
                message = mActivity.getString(R.string.invalid_password) + " " + mActivity.getString(R.string.please_try_again)
            }
            else -> {
            }
        }
        if (!isValid) {
            passwordErrorMessage = message
            mActivity.msDialogMessage = passwordErrorMessage
        }
        return isValid
    }

    /**
     * Order matters: bootstrap is refreshed and the version checked first, then pending field
     * checks are cancelled so a delayed runnable cannot repaint icons during submission, then
     * email, password and network are validated in turn.
     */
    protected open fun submit2() {
        mActivity.getBootstrapInfo()
        try {
            BootstrapManager.getInstance().refresh()
            if (checkUnsupportedVersionDialog()) {
                return
            }
            handler.removeCallbacks(verifyEmailRunnable)
            handler.removeCallbacks(verifyPasswordRunnable)
            val email = getEmail()
            val password = getPassword()
            Tracker.trackEventWithValue(
                    "internal_android_register",
                    "submit",
                    "attempt", 0L)

            Tracker.trackEvent(
                    "account_signup",
                    "click_btn_yx_signup",
                    "en_signup_redirect",
                    null)

            LOG.debugWithThrowable("submit()::email=$email", null)
            if (mActivity != null && !mActivity.validateEmail(email)) {
                // Stops at the first failure, so a bad email never reaches the password or network
                // checks.
                onEmailValidationFailed(email, object : DialogProducer {})
                return
            } else if (!validatePassword(password)) {
                showRegistrationErrorDialog2(null, "passwordValidation")
                return
            } else if (ScreenUtils.isNetworkUnreachable(mActivity)) {
                showRegistrationErrorDialog2(mActivity.getString(R.string.network_is_unreachable), "networkUnreachable")
                return
            }
            // Only after every check passes is the email saved for prefill, the stored password
            // and OTP cleared and the flag reset before requesting registration URLs.
            mActivity.showGenericProgressDialog()
            Pref.RegistrationPrefKeyMobile.set(email)
            Pref.RegistrationPrefKeyPassword.clear()
            Pref.RegistrationPrefKeyOtp.clear()
            Pref.RegistrationPrefKeyFlag.set(false)
            mActivity.requestRegistrationUrls()
        } finally {
            // Runs on every exit, including early returns and the version-dialog return.
            WidgetFleActivity.updateFleState(mActivity, true)
        }
    }

    /**
     * Returns "" before views exist; trimming removes every leading and trailing char up to and
     * including space, such as tabs and newlines.
     */
    open fun getEmail(): String {
        return if (emailEdit == null) "" else emailEdit!!.text.toString().trim { it <= ' ' }
    }

    /**
     * Unlike getEmail there is no null guard, so this must only run after bindViews.
     */
    open fun getPassword(): String {
        return passwordEdit!!.text.toString().trim { it <= ' ' }
    }

    /**
     * With service info present the button is enabled and the status reset only once bootstrap
     * info exists; without service info the button is enabled unconditionally and the locale is
     * pushed from the current configuration.
     */
    protected open fun updateSignUpButton() {
        if (BootstrapManager.getInstance().serviceInfo !== null) {
            if (BootstrapManager.getInstance().serviceInfo != null && "Evernote-China" == BootstrapManager.getInstance().serviceInfo.name) {
            }
            val bootstrapData = BootstrapManager.getInstance().bootstrapData
            if (bootstrapData != null && bootstrapData.info != null) {
                BootstrapManager.getInstance().setStatus(0)
                registerButton!!.isEnabled = true
                registerButton!!.setText(R.string.create_account_caps)
                errorText!!.visibility = View.GONE
                tryAgainButton!!.visibility = View.GONE
            }
        } else {
            ConfigUtil.setLocale(mActivity.resources.configuration.locale)
            registerButton!!.isEnabled = true
            registerButton!!.setText(R.string.create_account_caps)
            errorText!!.visibility = View.GONE
            tryAgainButton!!.visibility = View.GONE
        }
    }

    /**
     * Writes the first suggested address into the email field, but only while the activity is not
     * finishing, has bootstrap info and emails, at least one suggestion exists and the user has
     * not edited.
     */
    open fun refreshEmailSuggestions() {
        if (emailEdit == null) {
            LOG.errorWithThrowable("refreshEmailEditTextAdapterAndText - mEditEmail is null; aborting", null)
            return
        }

        val suggestEmails: List<String> = ScreenUtils.getSuggestedEmails()
        // Non-short-circuit: both activity checks always run
        val shouldSuggest = !mActivity.isFinishing and mActivity.hasBootstrapInfoAndEmails() and (suggestEmails.size > 0)

        if (isDebugBuild) {
            LOG.debugWithThrowable("refreshEmailEditTextAdapterAndText - suggest = $shouldSuggest; mbUserEdited = $mbUserEdited", null)
        }

        if (shouldSuggest && !mbUserEdited) {
            // Only index 0 is used; the remaining suggestions are ignored.
            val distinctList = suggestEmails[0]
            emailEdit!!.text = distinctList
            Tracker.trackEventWithValue("internal_android_show", "PopulateCreateEmail", null, 0L)
        }
    }

    companion object {

        /**
         * Shared logger for this class and its subclasses.
         */
        @JvmField
        protected val LOG = TaggedLogger.forClass(RegistrationFragment::class.java)
        /**
         * Companion fields are shared by every instance and written in onCreateView; they stay
         * null until a view has been created once.
         */
        private var captchaErrorText: String? = null
        private var accountExistsText: String? = null
        private var accountDeactivatedText: String? = null

        /**
         * Lets other code raise a dialog on this fragment's activity, recording the id in
         * mCurrentDialog before showing it, as the methods above do.
         */
        @JvmStatic
        fun showDialogFromFragment(landingRegistrationFragment: RegistrationFragment<*>, i: Int) {
            landingRegistrationFragment.mActivity.mCurrentDialog = i
            landingRegistrationFragment.mActivity.betterShowDialog(i)
        }
    }
}
