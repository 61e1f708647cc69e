/*
 * Sends collaboration-space requests to the server and reports their outcomes to a
 * RequestCallback. Every public method first checks whether the network is reachable and returns
 * early if it is not. Otherwise it takes the session value from a session observable, builds a
 * request around it, issues one ApiClient call inside flatMap, and keeps the last emitted response
 * in a local variable through doOnNext. When the stream completes, the status in that response
 * decides the outcome: zero means success, and any other value becomes an ApiError.Failure built
 * from the server message and status. Stream errors are mapped with ApiError.from, and the
 * successful write calls also update the shared VelviTraRequest instance.
 */
package com.obnevio.velvitra.request

import app.network.ApiClient
import app.util.ConvertUtils
import network.RequestCallback
import com.evernote.Evernote
import com.evernote.ui.TierCarouselActivity
import com.evernote.ui.helper.ScreenUtils
import com.evernote.util.ServiceLocator
import com.evernote.util.ToastUtils
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.obnevio.eldaren.R
import com.obnevio.retrofit.bean.velvitra.CommonResponseBean
import com.obnevio.retrofit.bean.velvitra.InviteUserInfoBean
import com.obnevio.retrofit.bean.velvitra.JoinPermissionResponseBean
import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import com.obnevio.retrofit.error.ApiError
import velvitra.JoinPermissionHandler
import errors.ErrorReporter
import sharing.ShareManager
import spacebody.DeleteSpaceBody
import spacestore.SpaceDeleter
import text2.AppUtils
import tiers.ServiceLevel

/**
 * 协作本本管理类
 */
public class VelvitraRequestManager : BaseVelviTraRequest() {

    /**
     * 批量邀请用户
     */
    public fun inviteUsers(spaceId: String, inviteList: ArrayList<InviteUserInfoBean>, callback: RequestCallback?) {
        // The offline check runs before any stream is built, so nothing is sent. The callback is
        // passed to ErrorReporter with code 1002 and an empty message, even when it is null.
        if (ScreenUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            ErrorReporter.reportError("", 1002, callback)
            return
        }
        // Written only in doOnNext and read only in doOnComplete, so the completion branch sees
        // the last response the API call emitted.
        var updateDataBean: UpdateDataBean? = null
        // Creates the shared VelviTraRequest on first use so the non-null assertion below holds;
        // the same check is repeated before each later use of the instance.
        if (VelviTraRequest.instance == null) {
            synchronized(VelviTraRequest::class.java) {
                VelviTraRequest.instance = VelviTraRequest()
            }
        }
        val request = VelviTraRequest.instance!!
        // This is the flatMap(mapper, delayErrors = false, maxConcurrency = Int.MAX_VALUE)
        // overload. Each session value maps to one API observable, and an inner error ends the
        // whole stream at once instead of waiting for the other inner streams.
        request.sessionObservable.flatMap({
            // The same session value `it` is used twice: with the "session" key to start the body,
            // and as the first argument of the API call.
            val jsonObject = androidx.appcompat.view.menu.a_2.requireAndStartJson(it, "session")
            jsonObject.addProperty("spaceId", spaceId)
            val inviteUserInfo = JsonArray()
            try {
                // Each invite becomes one JSON object with four fields, kept in list order, so two
                // invites give a two-element inviteUserInfo array. If building an element throws,
                // the stack trace is printed and the array keeps only the elements added before
                // that point. It is still attached to the body and sent.
                for (i in inviteList.indices) {
                    val user = JsonObject()
                    user.addProperty("requestUserId", inviteList[i].requestUserId)
                    user.addProperty("phone", inviteList[i].phone)
                    user.addProperty("email", inviteList[i].email)
                    user.addProperty("role", inviteList[i].role)
                    inviteUserInfo.add(user)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            jsonObject.add("inviteUserInfo", inviteUserInfo)
            if (VelviTraRequest.instance == null) {
                synchronized(VelviTraRequest::class.java) {
                    VelviTraRequest.instance = VelviTraRequest()
                }
            }
            // Runs before the API call is created, so anything putLookupValue does to the body
            // with the spaceId and "updateCount" is already in place when the request is sent.
            AppUtils.putLookupValue(VelviTraRequest.instance!!, spaceId, jsonObject, "updateCount")
            // The returned observable is what flatMap subscribes to, and its items reach doOnNext
            // as UpdateDataBean.
            ApiClient.instance.createApiService().inviteUsers(it, jsonObject)
        }, false, Int.MAX_VALUE).doOnNext { updateDataBean = it }
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnComplete {
                    // Status 0 saves the update data on the shared instance before onSuccess, so
                    // the callback runs after the save. Any other status, for example 5 with
                    // message m, reaches the callback as ApiError.Failure(m, 5), and nothing is
                    // saved.
                    if (updateDataBean!!.commonResponse.status == 0) {
                        if (VelviTraRequest.instance == null) {
                            synchronized(VelviTraRequest::class.java) {
                                VelviTraRequest.instance = VelviTraRequest()
                            }
                        }
                        VelviTraRequest.instance!!.saveUpdateData(updateDataBean)
                        callback?.onSuccess()
                    } else {
                        callback?.onError(ApiError.Failure(updateDataBean!!.commonResponse.msg, updateDataBean!!.commonResponse.status))
                    }
                }.doOnError {
                    // Errors thrown while sending or parsing are mapped with
                    // ApiError.from, separate from non-zero server statuses.
                    callback?.onError(ApiError.from(it))
                }
                .subscribe({ }, { }, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
    }

    /**
     * 协作空间成员权限编辑
     */
    public fun setMemberRole(spaceId: String, targetUserId: Int, role: Int, callback: RequestCallback?) {
        // Unlike inviteUsers, the offline report is skipped when the callback is null. The method
        // still returns without sending anything.
        if (ScreenUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            if (callback != null) {
                ErrorReporter.reportError("", 1002, callback)
            }
            return
        }
        // Same role as in inviteUsers: filled by doOnNext and inspected when the stream completes.
        var updateDataBean: UpdateDataBean? = null
        if (VelviTraRequest.instance == null) {
            synchronized(VelviTraRequest::class.java) {
                VelviTraRequest.instance = VelviTraRequest()
            }
        }
        val request = VelviTraRequest.instance!!
        request.sessionObservable.flatMap({
            val jsonObject = androidx.appcompat.view.menu.a_2.requireAndStartJson(it, "session")
            jsonObject.addProperty("spaceId", spaceId)
            // targetUserId and role go into the body as numeric properties, next to spaceId.
            jsonObject.addProperty("targetUserId", targetUserId)
            jsonObject.addProperty("role", role)
            if (VelviTraRequest.instance == null) {
                synchronized(VelviTraRequest::class.java) {
                    VelviTraRequest.instance = VelviTraRequest()
                }
            }
            // As in inviteUsers, this runs on the body before setMemberRole is called, keyed by
            // spaceId.
            AppUtils.putLookupValue(VelviTraRequest.instance!!, spaceId, jsonObject, "updateCount")
            ApiClient.instance.createApiService().setMemberRole(it, jsonObject)
        }, false, Int.MAX_VALUE).doOnNext { updateDataBean = it }
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnComplete {
                    // The branches are in the opposite order from inviteUsers, but the outcome is
                    // the same: a non-zero status reports a failure, and zero saves the update
                    // data and then calls onSuccess.
                    if (updateDataBean!!.commonResponse.status != 0) {
                        callback?.onError(ApiError.Failure(updateDataBean!!.commonResponse.msg, updateDataBean!!.commonResponse.status))
                    } else {
                        if (VelviTraRequest.instance == null) {
                            synchronized(VelviTraRequest::class.java) {
                                VelviTraRequest.instance = VelviTraRequest()
                            }
                        }
                        VelviTraRequest.instance!!.saveUpdateData(updateDataBean!!)
                        callback?.onSuccess()
                    }
                }.doOnError {
                    callback?.onError(ApiError.from(it))
                }
                .subscribe({ }, { }, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
    }

    /**
     * Follows the same flow as setMemberRole, but the body has only spaceId and targetUserId. On
     * status 0 the returned update data is saved before onSuccess.
     */
    public fun removeMember(spaceId: String, targetUserId: Int, callback: RequestCallback?) {
        if (ScreenUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            if (callback != null) {
                ErrorReporter.reportError("", 1002, callback)
            }
            return
        }
        var updateDataBean: UpdateDataBean? = null
        if (VelviTraRequest.instance == null) {
            synchronized(VelviTraRequest::class.java) {
                VelviTraRequest.instance = VelviTraRequest()
            }
        }
        val request = VelviTraRequest.instance!!
        request.sessionObservable.flatMap({
            val jsonObject = androidx.appcompat.view.menu.a_2.requireAndStartJson(it, "session")
            jsonObject.addProperty("spaceId", spaceId)
            jsonObject.addProperty("targetUserId", targetUserId)
            if (VelviTraRequest.instance == null) {
                synchronized(VelviTraRequest::class.java) {
                    VelviTraRequest.instance = VelviTraRequest()
                }
            }
            AppUtils.putLookupValue(VelviTraRequest.instance!!, spaceId, jsonObject, "updateCount")
            // The request body is complete at this point, including the putLookupValue step just
            // above it.
            ApiClient.instance.createApiService().removeMember(it, jsonObject)
        }, false, Int.MAX_VALUE).doOnNext { updateDataBean = it }
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnComplete {
                    // A non-zero status leaves the shared instance untouched and sends only the
                    // failure to the callback.
                    if (updateDataBean!!.commonResponse.status != 0) {
                        callback?.onError(ApiError.Failure(updateDataBean!!.commonResponse.msg, updateDataBean!!.commonResponse.status))
                    } else {
                        if (VelviTraRequest.instance == null) {
                            synchronized(VelviTraRequest::class.java) {
                                VelviTraRequest.instance = VelviTraRequest()
                            }
                        }
                        VelviTraRequest.instance!!.saveUpdateData(updateDataBean)
                        callback?.onSuccess()
                    }
                }.doOnError {
                    callback?.onError(ApiError.from(it))
                }
                .subscribe({ }, { }, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
    }

    /**
     * 处理用户申请加入空间
     */
    public fun respondToJoinRequest(spaceId: String, requestUserId: String, agree: Boolean, callback: RequestCallback?) {
        // When offline, it returns at once. No error is reported and no toast is shown.
        if (ScreenUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            return
        }
        // Here the response type is CommonResponseChildBean, so the status and message are read
        // from it directly and not through a commonResponse field.
        var commonResponseChildBean: CommonResponseBean.CommonResponseChildBean? = null
        if (VelviTraRequest.instance == null) {
            synchronized(VelviTraRequest::class.java) {
                VelviTraRequest.instance = VelviTraRequest()
            }
        }
        val request = VelviTraRequest.instance!!
        request.sessionObservable.flatMap({
            val jsonObject = androidx.appcompat.view.menu.a_2.requireAndStartJson(it, "session")
            jsonObject.addProperty("spaceId", spaceId)
            // The "userId" field is filled from the current account's info().accountType value,
            // and the user to accept or refuse goes in requestUserId.
            jsonObject.addProperty("userId", ServiceLocator.accountManager().account.info().accountType)
            jsonObject.addProperty("requestUserId", requestUserId)
            jsonObject.addProperty("agree", agree)
            // Unlike the other write calls, no putLookupValue step runs on this body, and nothing
            // is saved on the shared instance afterwards.
            ApiClient.instance.createApiService().respondToJoinRequest(it, jsonObject)
        }, false, Int.MAX_VALUE).doOnNext { commonResponseChildBean = it }
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnComplete {
                    // the result is only shown to the user, the callback is not notified
                    if (commonResponseChildBean!!.status != 0) {
                        // Status values are sorted into three groups. 11037 and 11038 show the
                        // member-limit toast. 11035, 11036 and 11000 show the maximum-number
                        // toast. Both of these groups then open the tier carousel. Any other
                        // non-zero status shows the generic failure toast, unless it is 11020,
                        // 11021 or a status ConvertUtils.isKnownError accepts. For example, 11020
                        // shows nothing at all.
                        val status = commonResponseChildBean!!.status
                        if (status != 11035 && status != 11036 && status != 11038 && status != 11037 && status != 11000) {
                            //一般错误提示
                            if (status != 11021 && status != 11020 && !ConvertUtils.isKnownError(status)) {
                                ToastUtils.showLong(R.string.failed_to_restore)
                            }
                        } else {
                            // The two limit toasts cover separate status sets, so at most one of
                            // them is shown for a given status.
                            if (status == 11038 || status == 11037) {
                                //协作空间的成员数量不能超过目前协作空间的上限值
                                ToastUtils.showLong(R.string.co_space_member_reached_limit_owner)
                            }
                            if (status == 11035 || status == 11036 || status == 11000) {
                                ToastUtils.showLong(R.string.co_space_reached_maximum_number_owner)
                            }
                            // Runs for every status in the limit groups. The activity returned by
                            // SharedUtils.currentActivity starts a TierCarouselActivity intent for
                            // ServiceLevel.PRO, built from the current account, that same
                            // activity, true and an empty string.
                            android.support.v4.media.SharedUtils.currentActivity("ServiceLocator.visibility()")
                                    .startActivity(TierCarouselActivity.createCarouselIntent(androidx.appcompat.view.AccountLookupUtils.currentAccount("ServiceLocator.accountManager()"),
                                            android.support.v4.media.SharedUtils.currentActivity("ServiceLocator.visibility()"), true, ServiceLevel.PRO, ""))
                        }
                    }
                }.doOnError {}
                .subscribe({ }, { }, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
    }

    /**
     * 检查空间更新
     */
    public fun checkSpaceUpdate(spaceId: String, timestamp: String, key: String, callback: RequestCallback?) {
        if (ScreenUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            ErrorReporter.reportError("", 1002, callback)
            return
        }
        // This holds the last response. The call writes nothing, so success only means status 0
        // and carries no data.
        var commonResponseChildBean: CommonResponseBean.CommonResponseChildBean? = null
        // This call uses the inherited sessionObservable and buildParams rather than the shared
        // VelviTraRequest instance and a JSON body.
        sessionObservable.flatMap({
            // The raw key is never sent. The "key" parameter holds the md5 of spaceId, timestamp
            // and key joined in that order, so spaceId "s1", timestamp "100" and key "k" hash the
            // string "s1100k".
            val params = buildParams(Pair("spaceId", spaceId),
                    Pair("timestamp", timestamp),
                    Pair("key", ShareManager.getInstance().md5(spaceId + timestamp + key)))
            // Sends the params built by buildParams instead of a JSON body, with the session value
            // as the first argument.
            ApiClient.instance.createApiService().checkSpaceUpdate(it, params)
        }, false, Int.MAX_VALUE).doOnNext { commonResponseChildBean = it }
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnComplete {
                    // Failures carry the server message and status. Success calls onSuccess with
                    // no payload.
                    if (commonResponseChildBean!!.status != 0) {
                        callback?.onError(ApiError.Failure(commonResponseChildBean!!.msg, commonResponseChildBean!!.status))
                    } else {
                        callback?.onSuccess()
                    }
                }.doOnError {
                    callback?.onError(ApiError.from(it))
                }
                .subscribe({ }, { }, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
    }

    /**
     * Sends a cancellation for requestUserId in the space. On success it drops the space from the
     * cache and deletes it locally, and the callback is told the result of that deletion.
     */
    public fun cancelRequest(spaceId: String, requestUserId: String, callback: RequestCallback?) {
        if (ScreenUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            if (callback != null) {
                ErrorReporter.reportError("", 1002, callback)
            }
            return
        }
        // Here the response type is CommonResponseBean, and its status is read through
        // commonResponse.
        var commonResponseBean: CommonResponseBean? = null
        if (VelviTraRequest.instance == null) {
            synchronized(VelviTraRequest::class.java) {
                VelviTraRequest.instance = VelviTraRequest()
            }
        }
        val request = VelviTraRequest.instance!!
        request.sessionObservable.flatMap({
            val jsonObject = androidx.appcompat.view.menu.a_2.requireAndStartJson(it, "session")
            jsonObject.addProperty("spaceId", spaceId)
            // The session value also goes into the body as "authToken", as well as starting the
            // body and being the first argument of the API call.
            jsonObject.addProperty("authToken", it)
            jsonObject.addProperty("requestUserId", requestUserId)
            if (VelviTraRequest.instance == null) {
                synchronized(VelviTraRequest::class.java) {
                    VelviTraRequest.instance = VelviTraRequest()
                }
            }
            AppUtils.putLookupValue(VelviTraRequest.instance!!, spaceId, jsonObject, "updateCount")
            ApiClient.instance.createApiService().cancelRequest(it, jsonObject)
        }, false, Int.MAX_VALUE).doOnNext { commonResponseBean = it }
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnComplete {
                    // A non-zero status stops here and reports the failure, so the cache and the
                    // local space are left as they are.
                    if (commonResponseBean!!.commonResponse.status != 0) {
                        callback?.onError(ApiError.Failure(commonResponseBean!!.commonResponse.msg, commonResponseBean!!.commonResponse.status))
                    } else {
                        if (VelviTraRequest.instance == null) {
                            synchronized(VelviTraRequest::class.java) {
                                VelviTraRequest.instance = VelviTraRequest()
                            }
                        }
                        // The space leaves the shared instance's cache before the deletion starts,
                        // so it is already gone from the cache while SpaceDeleter runs.
                        VelviTraRequest.instance!!.removeSpaceFromCache(spaceId)
                        // The callback gets its answer from this inner subscription and not from
                        // the server response: a deletion error goes to onError, and only its
                        // completion calls onSuccess.
                        SpaceDeleter().delete(DeleteSpaceBody(spaceId)).subscribe({
                        }, {
                            callback?.onError(ApiError.from(it))
                        }, {
                            callback?.onSuccess()
                        }, io.reactivex.internal.functions.Functions.emptyConsumer())
                    }
                }.doOnError {
                    callback?.onError(ApiError.from(it))
                }
                .subscribe({ }, { }, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
    }

    /**
     * Returns the join permission value of a space through a RequestCallback.
     */
    public fun fetchJoinPermission(spaceId: String?, callback: RequestCallback?) {
        // When offline, no ErrorReporter is used. The callback is cast to
        // JoinPermissionHandler.Callback and given Failure with an empty message and code 1002
        // directly.
        if (ScreenUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            (callback as JoinPermissionHandler.Callback).onError(ApiError.Failure("", 1002))
            return
        }
        // Holds the last response. Its joinPermission value is what success hands to the callback.
        var joinPermissionResponseBean: JoinPermissionResponseBean? = null
        if (VelviTraRequest.instance == null) {
            synchronized(VelviTraRequest::class.java) {
                VelviTraRequest.instance = VelviTraRequest()
            }
        }
        val request = VelviTraRequest.instance!!
        request.sessionObservable.flatMap({
            val jsonObject = androidx.appcompat.view.menu.a_2.requireAndStartJson(it, "session")
            // spaceId is nullable here. Gson's addProperty stores a null string as JsonNull, so
            // the key is still present in the body.
            jsonObject.addProperty("spaceId", spaceId)
            ApiClient.instance.createApiService().fetchJoinPermission(it, jsonObject)
        }, false, Int.MAX_VALUE).doOnNext { joinPermissionResponseBean = it }
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnComplete {
                    // This is the only method whose success callback receives a value, the space's
                    // joinPermission. Failures are reported as in the other methods.
                    if (joinPermissionResponseBean!!.commonResponse.status != 0) {
                        callback?.onError(ApiError.Failure(joinPermissionResponseBean!!.commonResponse.msg, joinPermissionResponseBean!!.commonResponse.status))
                    } else {
                        callback?.onSuccess(joinPermissionResponseBean!!.joinPermission)
                    }
                }.doOnError {
                    callback?.onError(ApiError.from(it))
                }
                .subscribe({ }, { }, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
    }

    /**
     * A nullable static holder for a manager. Nothing in this class assigns it, so any instance
     * comes from the code that sets it.
     */
    public companion object {
        @JvmStatic
        public var instance: VelvitraRequestManager? = null
    }
}
