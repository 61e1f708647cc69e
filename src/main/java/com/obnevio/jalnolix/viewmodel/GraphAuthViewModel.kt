/*
 * Runs the graph authorization flow's network calls and keeps its shared state. loadProgress,
 * requestAuthorization and initGraph each return a new LiveData that their asynchronous result
 * fills later, so each call starts independent work. authorizedLiveData and initLiveData expose
 * two lazily created MutableLiveData shared by everyone holding this view model. Both HTTP
 * requests send the account auth token as the auth param, and an empty body, unparseable JSON or a
 * failure resolves them to false.
 */
package com.obnevio.jalnolix.viewmodel

import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.download.ResponseCallback
import com.evernote.util.ServiceLocator
import server.ServerConfig
import app.jalnolix.queryNodeCount
import network.HttpClient
import logging.Logger2
import org.json.JSONObject

class GraphAuthViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Created on first access through authorizedLiveData and then reused for the view model's
     * lifetime.
     */
    private val authorizedState by lazy {
        MutableLiveData<Boolean>()
    }

    private val initState by lazy {
        MutableLiveData<Boolean>()
    }

    /**
     * Each call subscribes again to queryNodeCount and returns a new LiveData holding each emitted
     * count.
     */
    fun loadProgress(): LiveData<Int> {
        val progressData = MutableLiveData<Int>()
        queryNodeCount()
                .subscribe {
                    progressData.value = it
                }
        return progressData
    }


    /**
     * Posts isUserAuthorized=true to the authorization endpoint and resolves the returned LiveData
     * to the server's isUserAuthorized flag.
     */
    fun requestAuthorization(): LiveData<Boolean> {
        val auth = MutableLiveData<Boolean>()
        val json = JSONObject()
        json.put("isUserAuthorized", true)
        val url = ServerConfig.getBaseUrl() + "/third/graph/graph/authorization/set"
        val request = HttpClient.getInstance().newRequest()
        // A missing auth token sends an empty string instead of leaving the param out.
        request.addParam("auth", ServiceLocator.accountManager().account.info().authToken ?: "")
        request.setBody(json.toString())
        request.url(url)
        request.execute(object : ResponseCallback() {
            override fun onSuccess(code: Int, msg: String?) {
                if(!TextUtils.isEmpty(msg)){
                    if (Logger2.INSTANCE.isLoggable(3, null)) {
                        Logger2.INSTANCE.log(3, null, null, "GraphAuthViewModel_auth response:$msg")
                    }
                    try {
                        val jsonResponse = JSONObject(msg)
                        // optBoolean gives false when the key is missing or not boolean-like; for
                        // example, {"isUserAuthorized":"yes"} gives false.
                        auth.value = jsonResponse.optBoolean("isUserAuthorized")
                    } catch (t: Throwable) {
                        auth.value = false
                    }
                }else{
                    auth.value = false
                }
            }

            override fun onFailure(code: Int, msg: String?) {
                auth.value = false
            }
        })

        return auth
    }

    /**
     * Calls the graph init endpoint with only the auth param and no body, and resolves the
     * returned LiveData to the response's isAdded flag.
     */
    fun initGraph(): LiveData<Boolean> {
        val init = MutableLiveData<Boolean>()
        val url = ServerConfig.getBaseUrl() + "/third/graph/graph/init/add"
        val request = HttpClient.getInstance().newRequest()
        request.addParam("auth", ServiceLocator.accountManager().account.info().authToken ?: "")
        request.url(url)
        request.execute(object : ResponseCallback() {
            override fun onSuccess(code: Int, msg: String?) {
                if (!TextUtils.isEmpty(msg)) {
                    if (Logger2.INSTANCE.isLoggable(3, null)) {
                        Logger2.INSTANCE.log(3, null, null, "GraphAuthViewModel_init graph response:$msg")
                    }
                    try {
                        val jsonObject = JSONObject(msg)
                        init.value = jsonObject.optBoolean("isAdded")
                    } catch (t: Throwable) {
                        if (Logger2.INSTANCE.isLoggable(6, null)) {
                            Logger2.INSTANCE.log(6, null, null, "GraphAuthViewModel_init graph parse error $t")
                        }
                        init.value = false
                    }
                } else {
                    if (Logger2.INSTANCE.isLoggable(6, null)) {
                        Logger2.INSTANCE.log(6, null, null, "GraphAuthViewModel_init graph response is empty")
                    }
                    init.value = false
                }
            }

            // Logs the failure code and message at level 6 and resolves to false.
            override fun onFailure(code: Int, msg: String?) {
                if (Logger2.INSTANCE.isLoggable(6, null)) {
                    Logger2.INSTANCE.log(6, null, null, "GraphAuthViewModel_init graph error,error code:$code msg:$msg")
                }
                init.value = false
            }
        })
        return init
    }

    /**
     * Returns the same lazily created instance each time, so observers and writers share one
     * state.
     */
    val authorizedLiveData: MutableLiveData<Boolean>
        get() {
            return authorizedState
        }

    /**
     * SeeLaterClickListener writes the stored can-show flag into this shared instance.
     */
    val initLiveData: MutableLiveData<Boolean>
        get() {
            return initState
        }
}
