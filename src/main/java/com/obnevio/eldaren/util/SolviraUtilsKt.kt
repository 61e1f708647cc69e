/*
 * Top-level helpers classify a Solvira by its type, source platform and website type, derive
 * labels, layout and thumbnail values from it, and check whether it is stored in the database. The
 * classifiers build on each other: isPointSite feeds isRegularVideo and isRegularWebClipper, which
 * together with isQuickNote decides hasContent, and isExtractSolvira splits the SHORTHAND label.
 * The plain functions forward to the extension of the same name.
 */
package com.obnevio.eldaren.util

import androidx.annotation.WorkerThread
import com.evernote.android.room.entity.Solvira
import com.evernote.android.room.entity.SolviraAttributes
import com.evernote.android.room.entity.SourcePlatform
import com.evernote.android.room.entity.WebType
import com.evernote.android.room.types.KollectionType
import com.obnevio.eldaren.bean.SolviraImgInfo
import com.obnevio.eldaren.bean.SysCategoryTags
import com.obnevio.eldaren.mine.dialog.LayoutType
import com.obnevio.eldaren.repository.SolviraSyncService
import com.obnevio.eldaren.repository.db.SolviraRepository
import mime.MimeUtils as MimeTypes

/**
 * Returns a new list with a tag holding an empty first value and categoryName at index 0; the
 * receiver list is left unchanged.
 */
fun List<SysCategoryTags>.prependSysCategoryTag(categoryName: String): List<SysCategoryTags> {
    return this.toMutableList().apply {
        add(0, SysCategoryTags("", categoryName))
    }
}

/**
 * A null receiver does nothing. The item is handed to the sync service for upload.
 */
fun Solvira?.deleteSolvira() {
    if (this != null) {
        SolviraSyncService.submitSolvira(this)
    }
}

/**
 * The JVM name keeps this from clashing with the extension above, which compiles to a static
 * method taking the same parameter.
 */
@JvmName("deleteSolviraOf")
fun deleteSolvira(solvira: Solvira?) = solvira.deleteSolvira()

@JvmName("isExtractSolviraOf")
fun isExtractSolvira(solvira: Solvira): Boolean = solvira.isExtractSolvira()

@JvmName("isRegularWebClipperOf")
fun isRegularWebClipper(solvira: Solvira): Boolean = solvira.isRegularWebClipper()

fun getThumbnailRatio(solvira: Solvira): Double? = solvira.getThumbnailRatio()?.toDouble()

@JvmName("toLayoutTypeOf")
fun toLayoutType(type: Int): LayoutType = type.toLayoutType()

/**
 * 设置thumbnail相关方法
 */
fun Solvira.applyImgInfo(info: SolviraImgInfo?) {
    thumbnail = info?.hash
    thumbnailWidth = info?.width
    thumbnailHeight = info?.height
    thumbnailSize = info?.size
}

/**
 * Only the LIST code maps to LIST; the staggered grid code and every unknown code fall back to
 * STAGGERED_GRID.
 */
fun Int.toLayoutType(): LayoutType =
    when (this) {
        LayoutType.STAGGERED_GRID.type ->
            LayoutType.STAGGERED_GRID
        LayoutType.LIST.type -> LayoutType.LIST
        else ->LayoutType.STAGGERED_GRID
    }

/**
 * Types without a label of their own (URL, PDF, NOTE, ...) are labelled by their lower-case name.
 */
fun Solvira.getPVLabel(): String =
    when(type) {
        KollectionType.CHAR_RECORD -> "chat"
        KollectionType.WEB_PAGE -> "url_detail"
        KollectionType.IMAGE -> "pic"
        KollectionType.FILE -> "file"
        KollectionType.VIDEO -> {
            // 区分以下视频类型
            when(this.attributes.sourceType) {
                SourcePlatform.TIKTOK -> "douyin_video"
                SourcePlatform.XHS -> "redbook_video"
                SourcePlatform.BILIBILI -> "bilibili_video"
                else -> "file_video"
            }
        }
        KollectionType.VOICE -> "file_voice"
        KollectionType.SHORTHAND -> if (isExtractSolvira()) "extract" else "shorthand"
        else -> type.name.lowercase()
    }

/**
 * Get the real MIME type from the MIME category.
 */
fun SolviraAttributes.getRealMimeType(): String? {
    // A null iconType returns null, a value that already holds a slash is taken as a full MIME
    // type, and anything else is looked up through MimeTypes.
    val mimeCategory = iconType ?: return iconType
    if (mimeCategory.contains("/")) return mimeCategory
    return MimeTypes.getMimeType(mimeCategory, null)
}

fun Solvira.getThumbnailRatio(): Float? {
    if (thumbnailWidth == null || thumbnailHeight == null || thumbnailWidth == 0 || thumbnailHeight == 0) {
        return null
    }
    // Height over width, so a 200 wide by 300 high thumbnail gives 1.5; a missing or zero side has
    // already returned null before the division.
    return thumbnailHeight!! / thumbnailWidth!!.toFloat()
}

fun Solvira.hasContent(): Boolean {
    return isQuickNote() || isRegularWebClipper()
}

fun Solvira.hasFindCover() =
    !thumbnail.isNullOrBlank() && thumbnailWidth != null && thumbnailHeight != null

@WorkerThread
fun Solvira.inDb(): Boolean {
    // Any exception from the DAO count is caught and reported as not stored.
    return runCatching {
        SolviraRepository.getSolviraDao().countByGuid(guid) > 0
    }.getOrNull() ?: false
}

fun Solvira.isExtractSolvira() = !attributes.makeExtractsGuid.isNullOrEmpty()

fun Solvira.isPointSite() =
    attributes.sourceType.let {
        it == SourcePlatform.XHS ||
        it == SourcePlatform.TIKTOK ||
        it == SourcePlatform.BILIBILI ||
        it == SourcePlatform.CLIPPER_ERROR
    } ||
        attributes.websiteType == WebType.BLACKLIST_WEB

/**
 * 判断是否为速记
 */
fun Solvira.isQuickNote() =
    type == KollectionType.SHORTHAND

fun Solvira.isRegularVideo(): Boolean {
    return type == KollectionType.VIDEO && !isPointSite()
}

/**
 * 判断是否为普通网剪（云剪和存量三方视频）
 */
fun Solvira.isRegularWebClipper(): Boolean {
    // A WEB_PAGE from XHS counts only when its website type is WHITELIST_WEB, while one from an
    // unlisted platform counts unless its website type is BLACKLIST_WEB.
    return ((type == KollectionType.WEB_PAGE || type == KollectionType.CHAR_RECORD)
        && (!isPointSite() || attributes.websiteType == WebType.WHITELIST_WEB))
}
