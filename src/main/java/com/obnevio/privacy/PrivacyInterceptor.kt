package com.obnevio.privacy

import com.evernote.util.ServiceLocator
import com.google.android.exoplayer2.util.UiUtils
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

/**
 *隐私条款拦截器
 */
class PrivacyInterceptor: Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val currentUser = ServiceLocator.accountManager().isLoggedIn()
        // Logged-out requests fail with an exception unless UiUtils.isPrivacyPolicyAgreed() returns true; logged-in
        // requests always proceed.
        if (!currentUser) {
            if (!UiUtils.isPrivacyPolicyAgreed()) {
                throw IOException("Not agree privacy.")
            }
        }

        return chain.proceed(chain.request())
    }
}
