/*
 * Wraps a server reply carrying any payload type T with a status, message, error and data, and
 * names the integer result codes that callers compare against. isSuccess and isCode pass the whole
 * status object to EldarenUtils.hasCode, while isNotExit reads status.code itself. So only
 * isNotExit's result on a null status is fixed here, as false.
 */
package com.obnevio.eldaren.bean

import androidx.annotation.Keep
import app.eldaren.util.EldarenUtils

@Keep
data class ResponseJson<T>(
    var status: ResponseStatus? = null,
    var message: String? = null,
    var error: Error? = null,
    var data: T? = null
) {

    /**
     * Codes fall into groups by value: three-digit ones such as 200 and 500, then 1001 to 1005,
     * 2001 to 2005, 3001, 4001 to 4002, and 6001 to 6014. Within this class, only SUCCESS and
     * COLLECTION_NOT_EXIST are used.
     */
    companion object {
        /**
         * 成功
         */
        const val SUCCESS = 200

        /**
         * 失败
         */
        const val FAIL = 0

        const val SERVER_ERROR = 500

        /**
         * 请求参数错误
         */
        const val REQUEST_PARAMETER_ERROR = 404

        const val ILLEGAL_USER = 401

        const val RESOURCE_NOT_FOUND = 403

        /**
         * 参数为空
         */
        const val PARAMS_NULL = 1001

        /**
         * 参数错误
         */
        const val PARAMS_ERROR = 1002

        /**
         * 数据不存在
         */
        const val DATA_NOT_EXIST = 1003

        /**
         * rpc远程调用出错
         */
        const val RPC_ERROR = 1004

        /**
         * 数据错误
         */
        const val DATA_ERROR = 1005

        /**
         * 用户已被加入到黑名单中
         */
        const val USER_BLACKED = 402

        // 用户不存在
        const val USER_NOT_EXIST = 4001

        /**
         *获取用户失败
         */
        const val USER_GET_ERROR = 4002

        const val EN_DE_CRYPT_USER_ERROR = 501

        /**
         * 收藏集不存在
         */
        const val COLLECTION_NOT_EXIST = 6001;

        /**
         * 收藏集已冻结
         */
        const val COLLECTION_IS_FREEZE = 6002;


        /**
         * 收藏条目不存在
         */
        const val COLLECTION_ITEM_NOT_EXIST = 6003;

        /**
         * 收藏集已锁定
         */
        const val LOCKED = 6004

        /**
         *创建收藏集失败，条目总数已达上限
         */
        const val COLLECTION_CREATE_FAIL_FOR_ITEMS_TOTAL = 6005

        /**
         * 发布收藏集条目数已超过上限
         */
        const val COLLECTION_PUBLISH_ITEM_TOTAL_OVER = 6006

        /**
         * 收藏集个数达到上限
         */
        const val OVER_COLLECTION_MAX = 6007

        /**
         * 收藏集留言累计超过字数上限
         */
        const val OVER_COLLECTION_WORD_LIMIT = 6008

        /**
         * 收藏集正在被审核中
         */
        const val COLLECTION_AUDITING = 6009

        /**
         * 收藏集审核不通过
         */
        const val COLLECTION_AUDIT_NOT_PASS = 6010

        /**
         * 暂无收藏集
         */
        const val NO_COLLECTION = 6011

        /**
         * 收藏条目审核不通过
         */
        const val ITEM_AUDIT_NOT_PASS = 6012

        /**
         * 删除默认收藏集失败
         */
        const val DELETE_DEFAULT_COLLECTION_ERROR = 6013

        /**
         * 多个条目存在正在审核中
         */
        const val ITEM_AUDIT_AUDITING = 6014


        /**
         * 单条信息下所使用的标签已至上限
         */
        const val TAG_STICK_NUM_TEN = 2001

        /**
         * 标签名称重复
         */
        const val TAG_NAME_REPEAT = 2002

        /**
         *标签机审失败
         */
        const val TAG_MACHINE_FAIL = 2003

        /**
         * 标签重复
         */
        const val TAG_STICK_REPEAT = 2004

        /**
         * 取消贴标签重复
         */
        const val TAG_CANCEL_STICK_REPEAT = 2005

        /**
         * 无效条目
         */
        const val ITEMS_NOT_EXIST = 3001
    }

    /**
     * Passes the whole status, which may be null, to EldarenUtils.hasCode.
     */
    fun isCode(code: Int): Boolean {
        // EldarenUtils is brought in as a receiver with with, so hasCode is called as an extension
        // on the nullable status.
        return with(EldarenUtils) { status.hasCode(code) }
    }

    /**
     * The safe call makes a null status give null, and null equals 6001 is false. For example,
     * status code 6001 returns true, and status code 200 returns false.
     */
    fun isNotExit() = status?.code == COLLECTION_NOT_EXIST;

    /**
     * Returns whatever hasCode reports for 200, so its handling of a null status follows
     * EldarenUtils.
     */
    fun isSuccess() = isCode(SUCCESS)
}
