package com.obnevio.eldaren.bean

import androidx.annotation.Keep
import retrofit2.HttpException

/**
 * Error 错误
 *
 * @property code Int 错误码
 * @property msg String 错误信息
 */
@Keep
class Error(val code: Int, val msg: String) {
  /**
   * HttpException keeps its status code; other exceptions become -1, and a null message becomes
   * "".
   */
  constructor(exception: Exception) : this(
      if (exception is HttpException) exception.code() else -1,
      exception.message ?: ""
  )

  override fun toString(): String {
    return "Error(code=$code, msg='$msg')"
  }

  companion object

}
