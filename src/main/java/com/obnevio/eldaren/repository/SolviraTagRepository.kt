/*
 * Wraps the customized tag service. Each request goes through safeCallApi as a map that carries
 * businessType "0". The add, move, delete and update calls change the local copy only after the
 * server reports success, and they write it through saveTagLocally to SolviraTagDbRepository.
 * Moving or deleting a tag also calls SolviraTagSyncService.syncTags(false) after the local save.
 * The two pinned-tag calls only return the server response and write nothing locally. All methods
 * share one lazily built api instance.
 */
package com.obnevio.eldaren.repository

import com.davemorrissey.labs.subscaleview.EldarenUtil
import com.evernote.android.room.entity.SolviraTag
import com.obnevio.eldaren.bean.ResponseJson
import com.obnevio.eldaren.bean.TagResponse
import com.obnevio.eldaren.bean.TopTagResponse
import com.obnevio.eldaren.http.safeCallApi
import com.obnevio.eldaren.repository.db.SolviraTagDbRepository
import com.obnevio.eldaren.repository.network.CustomizedTagApi
import pinyin.PinyinUtil

class SolviraTagRepository : EldarenUtil() {

	/**
	 * Built on first use through SolviraTagApiProvider, so no service lookup happens until a
	 * call needs it.
	 */
	private val api: CustomizedTagApi by lazy(SolviraTagApiProvider)

	suspend fun addTag(tagName: String, tagEmoji: String, parentId: Long): ResponseJson<TagResponse> {
		val json = safeCallApi {
			api.addTag(
					hashMapOf<String, Any>(
							Pair("tagEmoji", tagEmoji),
							Pair("tagName", tagName),
							Pair("parentId", parentId),
							Pair("businessType", "0")
					)
			)
		}
		// A failed or empty response is returned unchanged and nothing is stored locally.
		if (json.isSuccess()) {
			val tag = json.data?.tag
			if (tag != null) {
				// The pinyin of the name, with syllables joined by ";" and uppercased, is derived
				// from the server's tag rather than the caller's argument.
				val pinYin = PinyinUtil.toPinyin(tag.tagName, ";").uppercase()
				tag.pinYinName = pinYin
				tag.updated = 0
				saveTagLocally(tag)
			}
		}
		return json
	}

	suspend fun changeTagLevel(tag: SolviraTag, targetParentId: Long, rootId: Long): ResponseJson<Any> {
		val json = safeCallApi {
			api.removeTags(
					hashMapOf<String, Any>(
							Pair("tagIds", arrayOf(tag.tagId)),
							Pair("targetParentId", targetParentId),
							Pair("businessType", "0"),
							Pair("sessionKey", "")
					)
			)
		}
		// Returning early on failure leaves the caller's tag object and the database untouched.
		if (!json.isSuccess()) return json
		// The tag passed in is mutated in place, so the caller sees the new parent and root even
		// before the sync runs.
		tag.parentId = targetParentId
		tag.rootId = rootId
		saveTagLocally(tag)
		SolviraTagSyncService.syncTags(false)

		return json
	}

	suspend fun deleteTag(tag: SolviraTag): ResponseJson<Any> {
		val json = safeCallApi {
			api.deleteTags(
					hashMapOf<String, Any>(
							Pair("tagIds", arrayOf(tag.tagId)),
							Pair("sessionKey", ""),
							Pair("businessType", "0")
					)
			)
		}
		if (!json.isSuccess()) return json
		// The tag is flagged and saved rather than removed here, so the delete reaches the local
		// store as an update.
		tag.isDeleted = 1
		saveTagLocally(tag)
		SolviraTagSyncService.syncTags(false)

		return json
	}

	suspend fun getStickTagList(): ResponseJson<TopTagResponse> = safeCallApi {
		api.getStickTagList(
				hashMapOf<String, Any>(
						Pair("businessType", "0"),
						Pair("sessionKey", ""),
				)
		)
	}

	/**
	 * The request always sends a fixed stickMaxNum of 5, and the result is not saved locally.
	 */
	suspend fun saveStickTag(tag: SolviraTag, isStick: Boolean): ResponseJson<TopTagResponse> = safeCallApi {
		api.saveStickTags(
				hashMapOf<String, Any>(
						Pair("tagIds", arrayOf(tag.tagId)),
						Pair("isStick", isStick),
						Pair("stickMaxNum", 5),
						Pair("businessType", "0")
				)
		)
	}

	private suspend fun saveTagLocally(tag: SolviraTag) {
		SolviraTagDbRepository.getInstance().saveTag(tag)
	}

	suspend fun updateTag(tag: SolviraTag, newTagEmoji: String, newTagName: String): ResponseJson<SolviraTag> {
		val json = safeCallApi {
			api.updateTag(
					hashMapOf<String, Any>(
							Pair("tagEmoji", newTagEmoji),
							Pair("tagName", newTagName),
							Pair("tagId", tag.tagId),
							Pair("businessType", "0")
					)
			)
		}
		// On success the passed tag is changed in place, and its pinyin is rebuilt from the new
		// name before saving.
		if (json.isSuccess()) {
			tag.tagEmoji = newTagEmoji
			tag.tagName = newTagName
			val pinYin = PinyinUtil.toPinyin(tag.tagName, ";").uppercase()
			tag.pinYinName = pinYin
			saveTagLocally(tag)
		}
		return json
	}

}
