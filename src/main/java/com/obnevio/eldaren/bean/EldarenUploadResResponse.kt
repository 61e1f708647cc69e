/*
 * Models an upload reply: a status code, an optional message and an optional result that describes
 * the stored file, its optional thumbnail and its colors. Callers test the code with the
 * predicates below before reading result, which may be null.
 */
package com.obnevio.eldaren.bean

import androidx.annotation.Keep

@Keep
data class EldarenUploadResResponse(
        val code: Int,
        val message: String?,
        val result: Result?,
) {
    @Keep
    data class Result(
            val filename: String,
            val contentType: String,
            val hash: String,
            val size: Long,
            val hasThumbnail: Boolean,
            val thumbnail: ThumbnailInfo?,
            val colors: List<String>,
    ) {
        @Keep
        data class ThumbnailInfo(
                val filename: String,
                val width: Int,
                val height: Int,
                val size: Long,
                val hash: String,
                val contentType: String,
        )
    }

    fun isSuccess(): Boolean {
        return code == 200
    }

    /**
     * True only for code 1503, the file service size limit; a 200 reply makes this false.
     */
    fun isFileSizeLimitCode(): Boolean {
        return code == ERROR_FILE_SERVICE_SIZE_LIMIT
    }

    companion object {
        /**
         * 文件服务上传大小限制
         */
        const val ERROR_FILE_SERVICE_SIZE_LIMIT = 1503
    }
}
