/*
 * Error code and message, serialized by Gson under keys errorCode and errorMsg.
 */
package d3

import com.google.gson.annotations.SerializedName

data class ApplyTemplatesFinishedErrorInfo(@SerializedName("errorCode") private val errorCode:Int?,
                                           @SerializedName("errorMsg") private val errorMessage:String?) {

}
