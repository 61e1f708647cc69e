package com.obnevio.library.bean

/**
 * Response of a material upload, update or delete: the result code, and the server's copy of the
 * material.
 */
data class ServiceDataBean(
    val serviceData: ServiceData? = null
) {
    data class ServiceData(
        val code: Int = 0,
        val message: String? = null,
        val usedQuota: String? = null,
        val isUpdated: Boolean = false,
        val metadata: Material? = null
    )
}
