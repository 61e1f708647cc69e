/*
 * Runs a network request expressed as a Flow of ResponseJson inside viewModelScope and publishes
 * its state through LiveData. It sets loading to true when collection starts and to false when it
 * ends. Each response goes to the success or failure callback, and error text is posted to
 * errorMessage. Exceptions raised inside the flow are handled by the flow's catch. Anything that
 * escapes the flow reaches ExceptionHandler, which only logs it under the subclass's tag.
 */
package com.obnevio.eldaren.mine.viewmodel

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obnevio.eldaren.bean.ResponseJson
import logging.Logger2
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch

open class BaseUniversalViewModel : ViewModel() {

    private val errorMessage = MutableLiveData<String>()

    fun getErrorMessage() = errorMessage

    private val loading = MutableLiveData<Boolean>()
    fun getLoading() = loading

    /**
     * This handler is passed to every launch in performRequest, so an exception outside the flow's
     * catch is logged instead of crashing, for example one thrown by actionFlow() itself or by a
     * callback.
     */
    private val exceptionHandler = ExceptionHandler(this)

    private class ExceptionHandler(val model: BaseUniversalViewModel) :
        AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        override fun handleException(
            context: CoroutineContext,
            exception: Throwable
        ) {
            if (Logger2.isLoggable(6, null)) {
                Logger2.log(6, null, exception, "${model.getLogTag()} handleCoroutineException default:")
            }
        }
    }

    /**
     * Subclasses override this to prefix every log line written by performRequest and
     * ExceptionHandler.
     */
    protected open fun getLogTag() = "BaseUniversalViewModel"

    fun <T> performRequest(
        actionFlow: suspend () -> Flow<ResponseJson<T>>,
        callbackSuccess: ((ResponseJson<T>) -> Unit)?,
        callbackFailed: ((Any?) -> Unit)? = null
    ) {
        if (Logger2.isLoggable(3, null)) {
            Logger2.log(3, null, null, "${getLogTag()} performRequest")
        }
        viewModelScope.launch(exceptionHandler) {
            // actionFlow is invoked inside the coroutine, so an exception while building the flow
            // bypasses catch and goes to exceptionHandler.
            val flow = actionFlow()
            flow.onStart {
                loading.postValue(true)
            }.catch {
                if (Logger2.isLoggable(6, null)) {
                    Logger2.log(6, null, it, "${getLogTag()} performRequest exception")
                }
                val message: String? = (it.localizedMessage ?: it.message)
                // An exception with no message posts no error.
                if (!TextUtils.isEmpty(message)) {
                    errorMessage.postValue(message)
                }
                // The failure callback receives null for exceptions but the response object for
                // non-success responses.
                callbackFailed?.invoke(null)
            }.onCompletion {
                loading.postValue(false)
            }.collect {
                if (it.isSuccess()) {
                    callbackSuccess?.invoke(it)
                } else {
                    callbackFailed?.invoke(it)
                    // error.msg is preferred over status.message. For example, with error null and
                    // status.message "x", "x" is posted, and with both null nothing is posted.
                    val msg = when {
                        it.error?.msg != null -> {
                            it.error?.msg
                        }
                        it.status?.message != null -> {
                            it.status?.message
                        }
                        else -> {
                            return@collect
                        }
                    }
                    if (!TextUtils.isEmpty(msg)) {
                        errorMessage.postValue(msg)
                    }
                }
            }
        }
    }
}
