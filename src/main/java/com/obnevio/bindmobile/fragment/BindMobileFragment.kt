/*
 * Runs a phone-binding form: the user enters a number, requests an SMS code, then submits the
 * number and code, either inside an activity or as a floating dialog chosen by isDialogMode.
 * onCreateView wires the listeners and registers one observer per view-model LiveData. Those
 * observers and the listeners call the companion's helpers, which take the fragment as a parameter
 * so classes in this package can reach its private members. Sending runs through a sendCode click,
 * a registration check, an SMS request, then a 60-second countdown. presenter and isDialogMode
 * must be set before the view is created.
 */
package com.obnevio.bindmobile.fragment

import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import android.widget.TextView.OnEditorActionListener
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import app.ui.KeyboardUtils
import com.evernote.android.plurals.PluralFormatter
import com.evernote.android.plurals.PluralsFormatterType
import com.obnevio.bindmobile.databinding.LayoutFragmentMobileBindBinding
import com.obnevio.bindmobile.vm.BindMobileViewModel
import com.obnevio.eldaren.R
import component.ComponentRegistry
import logging.Logger2
import rpc.RemoteApi

class BindMobileFragment : DialogFragment() {

    /**
     * Set in onCreateView. Every access goes through safe calls, so code that runs before the view
     * exists does nothing instead of throwing.
     */
    var binding: LayoutFragmentMobileBindBinding? = null
        private set
    /**
     * Scoped to the hosting activity, so the view model and its LiveData values outlive this
     * fragment and are shared with anything else in that activity that asks for the same type.
     */
    private val viewModel: BindMobileViewModel by activityViewModels()

    /**
     * Resolved lazily on first use, which in this class is the first countdown tick, so the
     * component lookup happens only once a code has been sent.
     */
    val formatter: PluralFormatter by lazy {
        ComponentRegistry.getComponent(
            this,
            PluralsFormatterType::class.java
        ).pluralFormatter()
    }

    /**
     * Read once in onCreateView and handed to the view model as its service, so it must be
     * assigned before the view is created; it also receives the logEvent call made there.
     */
    var presenter: RemoteApi? = null

    /**
     * Chooses dialog presentation (close button, custom background, sized window, dismiss on
     * close) or activity presentation (finish on close). It is read in onCreateView, onStart and
     * dismissOrFinish.
     */
    var isDialogMode: Boolean = false

    val logTag = "BindMobileFragment"

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated with attachToRoot false because the fragment manager attaches the returned root
        // itself.
        binding = LayoutFragmentMobileBindBinding.inflate(inflater, container, false).apply {
            submit.setOnClickListener {
                submitBind(this@BindMobileFragment)
            }
            mobile.apply {
                // Mobile uses NEXT and smsCode uses DONE, so the shared editor listener can tell
                // the two fields apart by action id alone.
                imeOptions = EditorInfo.IME_ACTION_NEXT
                setOnEditorActionListener(mEditorActionListener)
                addTextChangedListener(mPhoneTextWatcher)
            }
            smsCode.apply {
                imeOptions = EditorInfo.IME_ACTION_DONE
                setOnEditorActionListener(mEditorActionListener)
                addTextChangedListener(mSmsCodeTextWatcher)
            }

            // Disabled while the check runs so the number cannot be sent twice.
            // RegistrationStatusObserver, SmsStatusObserver or the countdown's onFinish turns it
            // back on, depending on how the request ends.
            sendCode.setOnClickListener {
                hideErrorTip(this@BindMobileFragment)
                sendCode.isEnabled = false
                viewModel.checkMobileRegistration(requireContext(), mobile.text.toString().trim())
            }
            // Posted so the keyboard request runs after the view hierarchy has been attached.
            mobile.post {
                showKeyboardFor(this@BindMobileFragment, mobile)
            }
            close.setOnClickListener {
                dismissOrFinish(this@BindMobileFragment)
            }
        }

        // Each observer is tied to viewLifecycleOwner, so it stops receiving values once the view
        // is destroyed and is added afresh if the view is recreated.
        viewModel.apply {
            service = presenter
            mobileCheckResultLiveData.observe(
                viewLifecycleOwner,
                RegistrationStatusObserver(this@BindMobileFragment)
            )
            smsSentLiveData.observe(
                viewLifecycleOwner,
                SmsStatusObserver(this@BindMobileFragment)
            )
            bindErrorCodeLiveData.observe(
                viewLifecycleOwner,
                BindErrorObserver(this@BindMobileFragment)
            )
            bindSuccessLiveData.observe(
                viewLifecycleOwner,
                BindSuccessObserver(this@BindMobileFragment)
            )
            bindingInProgressLiveData.observe(
                viewLifecycleOwner,
                BindingProgressObserver(this@BindMobileFragment)
            )
            errorResLiveData.observe(
                viewLifecycleOwner,
                ErrorObserver(this@BindMobileFragment)
            )
            smsCodeLiveData.observe(
                viewLifecycleOwner,
                SmsCodeObserver(this@BindMobileFragment)
            )
        }
        presenter?.logEvent(4)

        // apply runs on the nullable root and returns it unchanged. The dialog-mode branch only
        // adds the close button and background on top of the default layout.
        return binding?.root.apply {
            if (isDialogMode) {
                binding?.close?.isVisible = true
                binding?.root?.setBackgroundResource(R.drawable.pdf_ai_bg_trial)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelled here so no tick or onFinish runs after the fragment is destroyed, since the
        // timer is a field and lives as long as the fragment instance.
        mCountDownTimer.cancel()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStart() {
        super.onStart()
        // Window settings are applied in onStart because the dialog's window exists by then. In
        // activity mode nothing here runs.
        if (isDialogMode) {
            dialog?.apply {
                setCanceledOnTouchOutside(true)
                setCancelable(true)
                // Colour 0 makes the window background fully transparent, so only the layout's own
                // background shows, and dimAmount 0 leaves the content behind undimmed.
                window?.setBackgroundDrawable(ColorDrawable(0))
                val params = window?.attributes
                params?.dimAmount = 0f
                // Only the width is fixed; the height keeps whatever the attributes already held.
                // The attributes object is assigned back so the window picks up the change.
                params?.width = resources.getDimensionPixelOffset(R.dimen.d_330)
                window?.attributes = params
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    private fun hideKeyboard(editText: EditText?) {
        if (Logger2.isLoggable(Log.DEBUG, null)) {
            Logger2.log(Log.DEBUG, null, null, "Mobile_Bind: $logTag hideKeyBoard")
        }
        if (editText != null) {
            KeyboardUtils.hideKeyboard(editText.context, editText)
        }
    }

    private fun showError(errorTip: String) {
        binding?.errorText?.apply {
            visibility = View.VISIBLE
            text = errorTip
        }
    }

    companion object {

        /**
         * Exposes the private view model to the observer classes in this package, which cannot
         * reach it directly.
         */
        internal fun viewModelOf(fragment: BindMobileFragment): BindMobileViewModel =
            fragment.viewModel

        internal fun showKeyboardFor(fragment: BindMobileFragment, editText: EditText?) {
            if (Logger2.isLoggable(Log.DEBUG, null)) {
                Logger2.log(Log.DEBUG, null, null, "Mobile_Bind: ${fragment.logTag} showKeyBoard")
            }
            if (editText != null) {
                KeyboardUtils.showKeyboard(editText.context, editText)
            }
        }

        internal fun hideErrorTip(fragment: BindMobileFragment) {
            fragment.binding?.errorText?.visibility = View.GONE
        }

        internal fun showLoading(fragment: BindMobileFragment) {
            fragment.binding?.loading?.visibility = View.VISIBLE
        }

        internal fun hideLoading(fragment: BindMobileFragment) {
            fragment.binding?.loading?.visibility = View.GONE
        }

        /**
         * Called only from SmsStatusObserver after a successful send, which keeps sendCode
         * disabled for the whole countdown.
         */
        internal fun startCountDown(fragment: BindMobileFragment) {
            if (Logger2.isLoggable(Log.INFO, null)) {
                Logger2.log(Log.INFO, null, null, "Mobile_Bind: ${fragment.logTag} startCountDown")
            }
            fragment.mCountDownTimer.start()
        }

        internal fun hideKeyboardFor(fragment: BindMobileFragment, editText: EditText?) {
            fragment.hideKeyboard(editText)
        }

        internal fun showErrorFor(fragment: BindMobileFragment, errorTip: String) {
            fragment.showError(errorTip)
        }

        /**
         * Returns silently when either field is blank after trimming, with no error shown, since
         * both the submit button and the DONE action lead here. The request needs an activity, so
         * a detached fragment skips it but still hides the keyboard.
         */
        internal fun submitBind(fragment: BindMobileFragment) {
            val mobile = fragment.binding?.mobile?.text?.toString()?.trim()
            if (mobile.isNullOrEmpty()) {
                return
            }
            val smsCode = fragment.binding?.smsCode?.text?.toString()?.trim()
            if (smsCode.isNullOrEmpty()) {
                return
            }
            fragment.activity?.let {
                fragment.viewModel.requestBindMobile(it, mobile, smsCode)
            }

            hideKeyboardFor(fragment, fragment.binding?.smsCode)
            fragment.binding?.smsCode?.clearFocus()
        }

        /**
         * Maps server error codes to messages. An already-used number gets the registered text, a
         * wrong or missing code gets the wrong-code text, and any other value, including null,
         * falls back to the universal text.
         */
        internal fun handleBindError(fragment: BindMobileFragment, errorCode: String?) {
            when (errorCode) {
                "phone.number.bind.error.used" -> {
                    showErrorFor(fragment, fragment.getString(R.string.txt_tip_error_mobile_registed))
                }

                "phone.number.bind.invalid.otp", "validation.required.valueNotPresent" -> {
                    showErrorFor(fragment, fragment.getString(R.string.txt_tip_error_wrong_sms_code))
                }
                else -> {
                    showErrorFor(fragment, fragment.getString(R.string.txt_tip_error_universal))
                }
            }
        }

        /**
         * Closes whichever container hosts the form. dismiss applies only when the form is shown
         * as a dialog, so activity mode finishes the host activity instead.
         */
        internal fun dismissOrFinish(fragment: BindMobileFragment) {
            if (fragment.isDialogMode) {
                fragment.dismiss()
            } else {
                fragment.activity?.finish()
            }
        }

        /**
         * Recomputed on every change to either field. Submit is enabled only when the trimmed
         * number has at least 11 characters and the trimmed code is non-empty. For example, a
         * 10-digit number keeps it disabled at 0.3 alpha whatever the code holds.
         */
        internal fun updateSubmitButtonState(fragment: BindMobileFragment) {
            val phoneNumber = fragment.binding?.mobile?.text?.toString()?.trim()
            // The !! is reached only after isEmpty has ruled out null, because && short-circuits.
            val isMobileValid = !TextUtils.isEmpty(phoneNumber) && phoneNumber!!.length >= 11
            if (!isMobileValid) {
                fragment.binding?.submit?.alpha = 0.3f
                fragment.binding?.submit?.isEnabled = false
                return
            }
            val smsCode = fragment.binding?.smsCode?.text?.toString()?.trim()
            if (TextUtils.isEmpty(smsCode)) {
                fragment.binding?.submit?.alpha = 0.3f
                fragment.binding?.submit?.isEnabled = false
            } else {
                fragment.binding?.submit?.alpha = 1f
                fragment.binding?.submit?.isEnabled = true
            }
        }
    }

    private val mPhoneTextWatcher = object : TextWatcher {
        override fun beforeTextChanged(restoreValue: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun onTextChanged(restoreValue: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable?) {
            updateSubmitButtonState(this@BindMobileFragment)
        }
    }

    private val mSmsCodeTextWatcher = object : TextWatcher {
        override fun beforeTextChanged(restoreValue: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun onTextChanged(restoreValue: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable?) {
            updateSubmitButtonState(this@BindMobileFragment)
        }
    }

    /**
     * Shared by both fields and told apart by the imeOptions set in onCreateView. Every branch
     * returns true, so the input method's default action is always consumed.
     */
    private val mEditorActionListener = OnEditorActionListener { restoreValue: TextView?, actionId: Int, _: KeyEvent? ->
        when (actionId) {
            EditorInfo.IME_ACTION_NEXT -> {
                if (Logger2.isLoggable(Log.INFO, null)) {
                    Logger2.log(Log.INFO, null, null, "Mobile_Bind: $logTag IME_ACTION_NEXT")
                }
                // NEXT hides the keyboard and drops focus rather than moving to smsCode. The cast
                // holds because this listener is attached only to EditText fields.
                hideKeyboardFor(this@BindMobileFragment, restoreValue as EditText)
                restoreValue.clearFocus()
                return@OnEditorActionListener true
            }

            EditorInfo.IME_ACTION_DONE -> {
                if (Logger2.isLoggable(Log.INFO, null)) {
                    Logger2.log(Log.INFO, null, null, "Mobile_Bind: $logTag IME_ACTION_DONE")
                }

                // DONE submits through the same path as the submit button, and submitBind's own
                // blank checks decide whether anything is sent.
                submitBind(this@BindMobileFragment)
                return@OnEditorActionListener true
            }
            else -> return@OnEditorActionListener true
        }
    }

    /**
     * Runs for 60 seconds with a tick each second. onTick shows the remaining whole seconds, so
     * 45,300 ms left shows 45. onFinish re-enables sendCode and restores its label, the only place
     * sendCode comes back on after a successful send.
     */
    private val mCountDownTimer: CountDownTimer = object : CountDownTimer(60 * 1000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            binding?.sendCode?.text =
                formatter.format(R.string.format_tip_resend, "N", (millisUntilFinished / 1000).toString())
        }

        override fun onFinish() {
            binding?.sendCode?.isEnabled = true
            binding?.sendCode?.setText(R.string.txt_request_verification_code)
        }
    }
}
