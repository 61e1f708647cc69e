/*
 * Template id and status, serialized by Gson under the same key names.
 */
package d3

import com.google.gson.annotations.SerializedName

data class UnlockTemplateCommand(@SerializedName("templateId") private val templateId: Int?,
                                 @SerializedName("status") private val status: String?) {
}
