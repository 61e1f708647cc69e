/*
 * Fetches public profiles for a list of member ids as an Observable source. subscribe performs the
 * HTTP request synchronously on whatever thread subscribes, so callers choose the scheduler. It
 * emits at most one UserProFiles and then completes. A non-200 response or an empty body completes
 * with no item.
 */
package com.obnevio.supernote.comment.data

import com.evernote.client.AccountManager
import com.google.gson.Gson
import com.evernote.util.ServiceLocator
import com.obnevio.supernote.comment.data.entity.MemberIdsRequest
import com.obnevio.supernote.comment.data.entity.UserProFiles
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import network.HttpClient

class UserProfilesSubscriber(
    private val memberIds: List<Int>
) : ObservableOnSubscribe<UserProFiles> {
    override fun subscribe(it: ObservableEmitter<UserProFiles>) {
        val accountManager: AccountManager = ServiceLocator.accountManager()
        val env =
            accountManager.account.accountInfo.serviceUrl
        val httpRequest = HttpClient.instance().newRequest()
        httpRequest.addHeader("auth", ServiceLocator.accountManager().account.accountInfo.authToken)
        httpRequest.addHeader("userId", ServiceLocator.accountManager().account.accountInfo.accountType.toString())
        httpRequest.withCredentials(true)
        httpRequest.url("$env/third/profile/public/restful/public-user-profiles")
        // The request body is the member id list, wrapped in a MemberIdsRequest and serialized by
        // Gson.
        httpRequest.setBody(Gson().toJson(MemberIdsRequest(memberIds)))
        val response = httpRequest.execute()
        if (response?.body() != null && response.code() == 200) {
            val userProFiles: UserProFiles =
                Gson().fromJson(
                    response.body()!!.string(),
                    UserProFiles::class.java
                )
            it.onNext(userProFiles)
        } else {
            // The failed response's body is closed here because it is never read.
            response?.body()?.close()
        }
        it.onComplete()
    }
}
