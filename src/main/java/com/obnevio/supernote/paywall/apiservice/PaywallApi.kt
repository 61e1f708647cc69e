package com.obnevio.supernote.paywall.apiservice

import com.obnevio.supernote.paywall.model.PaywallInfo
import cw.i_2
import cw.o_2
import vo.t_2

/**
 * 提交单次试用标记需要用到的接口
 */
interface PaywallApi {
    /**
     * The caller's token goes in as the "auth" value.
     */
    @o_2("third/limitation/updateUserFreeTrial")
    fun updateUserFreeTrial(@i_2("auth") auth: String): t_2<PaywallInfo>
}
