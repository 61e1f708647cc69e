/*
 * Holds a login response, mapped through Gson field names, and derives the login outcome and
 * display text from it. Nested classes mirror the status, the token, the academy third-party
 * account and the main yx account with its WeChat and mobile bindings. Every helper reads these
 * nullable parts and falls back to an empty string or 0 when a part is missing.
 */
package login

import android.content.Context
import android.text.TextUtils
import com.obnevio.eldaren.R
import java.io.Serializable
import com.google.gson.annotations.SerializedName

/**
 * 描述：用户登录数据
 */
class LoginResult : Serializable {
    /**
     * Null status makes isLoginSuccess and isNotBindStatus both return false.
     */
    var status: LoginStatus? = null
    var token: LoginToken? = null
    var academyAccount: AcademyAccount? = null
    var yxAccount: YxAccount? = null
    /**
     * Read only by getHasBindAccountNickname, for the conflict prompt.
     */
    var conflictYxAccount: YxAccount? = null

    class LoginToken : Serializable {
        /**
         * isLoginSuccess requires both key and value to be non-empty.
         */
        var key = ""
        var value = ""
    }

    // 主账号和第三方账号可能存在的关系数据
    class YxAccount : Serializable {
        var wxAccount: WxAccount? = null
        var nickname: String = ""

        @SerializedName("mobile")
        var mobile: MobileAccount? = null
    }

    class WxAccount : Serializable {
        var nickname: String = ""
    }

    class MobileAccount : Serializable {
        @SerializedName("phoneNumber")
        var phoneNumber: String = ""
    }

    class LoginStatus : Serializable {
        /**
         * 0 equals SUCCESS; 20001 to 20007 form the binding-related range checked by
         * isNotBindStatus.
         */
        var code = 0
        var msg = ""
    }

    class AcademyAccount : Serializable {
        var thirdpartyUserId: String = ""
        var thirdpartyType: Int = 0
        var thirdpartyNickname: String = ""

        //微信注册账号信息
        var registerWxAccount: WxAccount? = null

        //手机注册账号信息
        var registerMobile: MobileAccount? = null
    }

    fun isLoginSuccess(): Boolean {
        // Requires status code 0 and a token whose key and value are both non-empty; a missing
        // status or token yields false.
        return status != null && (status!!.code == 0
                && token != null && !TextUtils.isEmpty(token!!.key)
                && !TextUtils.isEmpty(token!!.value))
    }

    //是否因为三方账号或者主账号而有绑定行为
    fun isNotBindStatus(): Boolean {
        // True only for codes 20001 to 20007, which lie strictly between THIRDPARTY_SERVICE_ERROR
        // (20000) and 20008; for example, 20005 gives true, while 20000 and 20008 give false.
        return status != null &&
                ((status!!.code > LoginResult.THIRDPARTY_SERVICE_ERROR
                        && status!!.code < 20008))
    }

    //获取冲突状态提示展示的账号昵称
    fun getHasBindAccountNickname(): String {
        return if (conflictYxAccount != null && !TextUtils.isEmpty(conflictYxAccount!!.nickname)) {
            conflictYxAccount!!.nickname
        } else {
            ""
        }
    }

    //主账号是否已经至少绑定一种第三方账号
    fun yxAtLeastBindOneThirdAccount(): Boolean {
        // False when yxAccount is null or has neither binding; either a WeChat or a mobile binding
        // alone gives true.
        return !(yxAccount == null || (yxAccount!!.wxAccount == null &&
                yxAccount!!.mobile == null))
    }

    fun getAvailableRelationAccountInfo(): String {
        // Priority is the non-empty academy nickname, then the yx WeChat nickname, then the yx
        // mobile number, then an empty string. A WeChat binding with an empty nickname still wins
        // over mobile and returns empty.
        if (academyAccount != null && !TextUtils.isEmpty(academyAccount!!.thirdpartyNickname)) {
            return academyAccount!!.thirdpartyNickname
        }

        if (yxAccount != null) {
            if (yxAccount!!.wxAccount != null) {
                return yxAccount!!.wxAccount!!.nickname
            }

            if (yxAccount!!.mobile != null) {
                return yxAccount!!.mobile!!.phoneNumber
            }
        }

        return ""
    }

    // 1：已关联微信账号，0：其他
    fun getAvailableRelationAccountType(): Int {
        // A mobile-only binding returns 0, the same as having no binding.
        if (yxAccount != null) {
            if (yxAccount!!.wxAccount != null) {
                return 1
            }
        }

        return 0
    }

    //获取主账号绑定状态对话框提示中的账号昵称
    fun getDialogBindAccountNameByType(): String {
        // Uses the same WeChat-then-mobile order as the yx branch of
        // getAvailableRelationAccountInfo but ignores the academy account.
        if (yxAccount != null) {
            if (yxAccount!!.wxAccount != null) {
                return yxAccount!!.wxAccount!!.nickname
            }

            if (yxAccount!!.mobile != null) {
                return yxAccount!!.mobile!!.phoneNumber
            }
        }
        return ""
    }

    //获取当前用户的绑定账号昵称信息
    fun getBindUserNick(context: Context): String? {
        // Builds a localized channel label, then a colon, then the nickname or phone number;
        // WeChat wins over mobile. Despite the nullable return type, this returns an empty string
        // rather than null.
        if (academyAccount != null) {
            if (academyAccount!!.registerWxAccount != null) {
                return context.getString(R.string.course_wechat) + ":" + academyAccount!!.registerWxAccount!!.nickname
            }
            if (academyAccount!!.registerMobile != null) {
                return context.getString(R.string.course_mobile) + ":" + academyAccount!!.registerMobile!!.phoneNumber
            }
        }
        return ""
    }

    companion object {
        const val KEY_LOGIN_RESULT = "key_login_result"

        /**
         * 表示账号操作成功
         */
        const val SUCCESS = 0

        //第三方服务异常
        const val THIRDPARTY_SERVICE_ERROR = 20000

        const val DEACTIVE_ACADEMY_ACCOUNT = 20001

        const val NO_BINDING_WITH_ACADEMY_ACCOUNT = 20002

        //账号已存在
        const val EXISTED_ACADEMY_ACCOUNT = 20004

        /**
         * This is 20003, between 20002 and 20004, so it falls inside the isNotBindStatus range;
         * the declaration order here does not follow the numeric order.
         */
        const val EXISTED_BINDING_WITH_ACADEMY_ACCOUNT = 20003

        //绑定渠道已被使用
        const val BINDING_CHANNEL_HAS_BEEN_USED = 20005

        //账号缺少必要信息
        const val LACK_OF_INFO_IN_YX_ACCOUNT = 20006

        //一次性验证码无效
        const val INVALID_ONE_TIME_CODE = 20007
    }
}
