package com.obnevio.eldaren.abtest

import androidx.annotation.Keep

/**
 * Body of the participate-experiment request: client platform, app version, device, the kind of
 * request (1 = take part) and the test.
 */
@Keep
data class ExperimentParam(
    val platform: Int,
    val appVersion: String,
    val deviceId: String?,
    val type: Int,
    val testGuid: String
)

/**
 * Body of the win-group request.
 */
@Keep
data class WinGroupParam(
    val platform: Int,
    val appVersion: String,
    val deviceId: String?,
    val testGuid: String
)

@Keep
class ExperimentResult(
    private val message: String?,
    private val code: Long,
    private val data: Data?
) {
    fun getData(): Data? = data

    override fun toString() = "ExperimentResult(message=$message, code=$code, data=$data)"
}

/**
 * One experiment as the server reports it: its state and, while it runs, the group this user is in.
 */
@Keep
class Data(
    private val testGuid: String?,
    private val status: Int,
    private val group: Group?
) {
    fun getTestGuid(): String = testGuid ?: ""

    fun getStatus(): Int = status

    fun getGroup(): Group? = group

    fun isTestAvailable(): Boolean = status == STATUS_AVAILABLE

    fun isTestAborted(): Boolean = status == STATUS_ABORTED

    override fun toString() = "Data(testGuid=$testGuid, status=$status, group=$group)"

    companion object {
        const val STATUS_AVAILABLE = 1
        const val STATUS_ABORTED = 2
    }
}

@Keep
class Group(
    private val groupGuid: String?,
    private val attributeValues: Map<String, String>?
) {
    fun getAttributeValues(): Map<String, String>? = attributeValues

    override fun toString() = "Group(groupGuid=$groupGuid, attributeValues=$attributeValues)"
}
