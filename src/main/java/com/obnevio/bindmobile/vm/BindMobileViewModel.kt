/*
 * Runs the mobile-binding requests through the RemoteApi in service: a registration check, an SMS
 * code request and the bind itself. Results are published through LiveData fields for the UI. Each
 * public method logs, returns early when no validated network exists, and otherwise calls service.
 * The registration check runs in a coroutine on the IO dispatcher. The other two subscribe to Rx
 * Singles on the io scheduler, observe on the main thread and hand the JSON to a companion
 * handler, which parses it with Gson and posts the outcome. service must be set before any call,
 * or nothing is sent.
 */
package com.obnevio.bindmobile.vm

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.obnevio.bindmobile.model.BindMobileRespModel
import com.obnevio.bindmobile.model.OneTimePasswordResponse
import com.obnevio.eldaren.R
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import logging.Logger2
import org.json.JSONObject
import rpc.RemoteApi

class BindMobileViewModel : ViewModel() {

    companion object {

        /**
         * A null result posts the universal error and false. Otherwise success posts true, and
         * failure posts false plus the first error code. If the errors list is present but empty,
         * this[0] throws, and the catch posts the universal error and false again.
         */
        private fun handleBindMobileResponse(model: BindMobileViewModel, result: JSONObject?) {
            val logger = Logger2.instance
            if (logger.isLoggable(4, null)) {
                logger.log(4, null, null, "Mobile_Bind: " + model.tag + " handleBindMobileResponse result=" + result)
            }

            try {
                result?.run {
                    val respModel = Gson().fromJson(this.toString(), BindMobileRespModel::class.java)
                    if (respModel != null) {
                        if (respModel.success) {
                            model.bindSuccessLiveData.postValue(true)
                        } else {
                            model.bindSuccessLiveData.postValue(false)
                            // When errors is null, the error code posted is null.
                            val errorModel = respModel.errors?.run { this[0] }
                            model.bindErrorCodeLiveData.postValue(errorModel?.code)
                        }
                    }

                } ?: kotlin.run {
                    model.showError(R.string.txt_tip_error_universal)
                    model.bindSuccessLiveData.postValue(false)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                model.showError(R.string.txt_tip_error_universal)
                model.bindSuccessLiveData.postValue(false)
            }
        }

        /**
         * A null or unparsable result shows the universal error and leaves smsSentLiveData
         * untouched. On success the SMS code may be published, and on failure the error code picks
         * the message shown.
         */
        private fun handleRequestSMSVerifyCodeResponse(model: BindMobileViewModel, result: JSONObject?) {
            val logger = Logger2.instance
            if (logger.isLoggable(4, null)) {
                logger.log(4, null, null, "Mobile_Bind: " + model.tag + " handleRequestSMSVerifyCodeResponse result=" + result)
            }

            try {
                val respModel = result?.run {
                    Gson().fromJson(this.toString(), OneTimePasswordResponse::class.java)
                }
                if (respModel == null) {
                    model.showError(R.string.txt_tip_error_universal)
                } else {
                    if (respModel.success) {
                        val serviceVal = model.service
                        // The code is pushed to the UI only when the service reports a connection,
                        // while smsSentLiveData gets true either way.
                        if (serviceVal != null && serviceVal.isConnected()) {
                            model.smsCodeLiveData.postValue(respModel.code)
                        }
                        model.smsSentLiveData.postValue(true)
                    } else {
                        model.smsSentLiveData.postValue(false)
                        var error: String? = null
                        // A missing or empty errors list leaves error null, which falls through to
                        // the universal message below.
                        if (respModel.errors != null && respModel.errors.size > 0) {
                            error = respModel.errors[0].code
                        }
                        var message = 0
                        // TextUtils.equals accepts null, so a null error reaches the last branch.
                        // For example, "otp.limit.reached.error" shows
                        // txt_tip_request_sms_exceed_limit, while any unknown code shows
                        // txt_tip_error_universal.
                        if (TextUtils.equals(error, "otp.too.often.error")) {
                            message = R.string.mobile_opt_too_often
                        } else if (TextUtils.equals(error, "otp.limit.reached.error")) {
                            message = R.string.txt_tip_request_sms_exceed_limit
                        } else if (TextUtils.equals(error, "SendOneTimePasswordAction.recipient.not.found") || TextUtils.equals(error, "SendOneTimePasswordAction.recipientType.invalid")) {
                            message = R.string.txt_tip_error_invalid_mobile
                        } else {
                            message = R.string.txt_tip_error_universal
                        }
                        model.showError(message)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                model.showError(R.string.txt_tip_error_universal)
            }
        }
    }

    private val tag = "BindMobileViewModel"

    /**
     * Every field is written with postValue, so writers may run on any thread. errorResLiveData
     * carries string resource ids.
     */
    val errorResLiveData = MutableLiveData<Int>()
    val bindingInProgressLiveData = MutableLiveData<Boolean>()
    val smsCodeLiveData = MutableLiveData<String>()
    /**
     * Nullable because sendRequest yields null when service is null or the call throws.
     */
    val mobileCheckResultLiveData = MutableLiveData<Int?>()
    val smsSentLiveData = MutableLiveData<Boolean>()
    val bindErrorCodeLiveData = MutableLiveData<String>()
    val bindSuccessLiveData = MutableLiveData<Boolean>()

    /**
     * Expected to be assigned by the host before any request. While it is null, the safe calls
     * skip the request with no error shown.
     */
    var service: RemoteApi? = null

    /**
     * Collects the Rx subscriptions from both request methods so onCleared can dispose any still
     * pending.
     */
    private val disposables = io.reactivex.disposables.CompositeDisposable()

    override fun onCleared() {
        disposables.clear()
        super.onCleared()
    }

    /**
     * Returns true only when the active network has the VALIDATED capability. No active network,
     * no capabilities, or any exception (such as a missing permission) gives false. As a side
     * effect, it posts the network-retry message whenever the result is false.
     */
    private fun isNetworkAvailable(context: Context) : Boolean {
        val networkAvailable = runCatching {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkNode = cm.activeNetwork
            networkNode?.run {
                cm.getNetworkCapabilities(networkNode)?.run {
                    hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                }
            }?: false
        }.getOrElse { false }
        if (!networkAvailable) {
            showError(R.string.txt_tip_retry_error_network)
        }
        return networkAvailable
    }

    private fun showError(messageRes:Int) {
        // postValue hands the value to the main thread, so when several posts happen before it
        // runs, observers see only the last one.
        errorResLiveData.postValue(messageRes)
    }

    /**
     * 调用接口检查手机号的注册状态
     */
    fun checkMobileRegistration(context: Context, mobile:String) {
        val logger = Logger2.instance
        if (logger.isLoggable(4, null)) {
            logger.log(4, null, null, "Mobile_Bind: " + tag + " checkMobileRegistration mobile=" + mobile)
        }

        if (!isNetworkAvailable(context)) return

        // The coroutine belongs to viewModelScope, so clearing the ViewModel cancels it.
        // Dispatchers.IO keeps sendRequest off the main thread.
        viewModelScope.launch(Dispatchers.IO) {
            // Any exception from sendRequest becomes a null result instead of crashing the
            // coroutine.
            val result = runCatching {
                service?.sendRequest(mobile)
            }.getOrElse { null }
            mobileCheckResultLiveData.postValue(result)
        }
    }

    /**
     * 绑定手机号
     */
    fun requestBindMobile(context: Context, mobile: String, smsCode: String) {
        val logger = Logger2.instance
        if (logger.isLoggable(4, null)) {
            logger.log(4, null, null, "Mobile_Bind: " + tag + " requestBindMobile mobile=" + mobile)
        }

        if (!isNetworkAvailable(context)) return

        try {
            // Progress is set before subscribing. It is cleared only in the success consumer after
            // the handler runs, or in the catch below.
            bindingInProgressLiveData.postValue(true)
            // onErrorReturnItem replaces a failed request with an empty JSONObject, so the success
            // consumer and handler run even on failure. observeOn makes the consumer run on the
            // main thread.
            service?.postJson(mobile, smsCode)?.subscribeOn(io.reactivex.schedulers.Schedulers.io())?.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())?.onErrorReturnItem(JSONObject())?.subscribe(
                { result-> handleBindMobileResponse(this, result); bindingInProgressLiveData.postValue(false) },
                io.reactivex.internal.functions.Functions.ON_ERROR_MISSING
            )?.let { disposables.add(it) }
        } catch (e: Exception) {
            e.printStackTrace()
            showError(R.string.txt_tip_error_universal)
            bindingInProgressLiveData.postValue(false)
        }
    }

    /**
     * 请求发送绑定验证码
     */
    fun requestSMSVerifyCode(context: Context, mobile: String) {
        val logger = Logger2.instance
        if (logger.isLoggable(4, null)) {
            logger.log(4, null, null, "Mobile_Bind: " + tag + " requestSMSVerifyCode mobile=" + mobile)
        }

        if (!isNetworkAvailable(context)) return

        try {
            // Follows the same scheduler and error-replacement chain as requestBindMobile, but
            // without a progress flag.
            service?.fetchJson(mobile)?.subscribeOn(io.reactivex.schedulers.Schedulers.io())?.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())?.onErrorReturnItem(JSONObject())?.subscribe(
                {
                    result->
                    handleRequestSMSVerifyCodeResponse(this, result)
                },
                io.reactivex.internal.functions.Functions.ON_ERROR_MISSING
            )?.let { disposables.add(it) }
        } catch (e: Exception) {
            // Only catches exceptions thrown while the chain is built and subscribed on the
            // calling thread, since request failures are already replaced by an empty JSONObject.
            e.printStackTrace()
            showError(R.string.txt_tip_error_universal)
        }
    }


}
