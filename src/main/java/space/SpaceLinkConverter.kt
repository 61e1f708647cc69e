/*
 * Converts between in-app space links and web links for the account given to the constructor. The
 * conversion and creation methods wrap their work in Single.fromCallable with
 * subscribeOn(Schedulers.io()), so nothing runs until subscription and each thrown exception
 * reaches the subscriber as an error. The other two methods are synchronous string and path
 * checks. Web and native links are built from the business session's shard id and business user
 * id.
 */
package space

import android.net.Uri
import com.evernote.client.AbstractAccount
import com.evernote.client.EvernoteService
import com.evernote.publicinterface.DeepLinkSchemes
import com.evernote.util.StringUtils
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import logging.Logger2 as Logger

class SpaceLinkConverter(val account: AbstractAccount) {

    /**
     * Applied with matches, so the regex must cover the whole URI string, not just part of it.
     */
    private val nativeLinkPattern = ".+//[^/]+/shard/s.*/space/\\d+/.*" // <scheme>://<host>/shard/<shard-id>/space/<id>/<path>
    private val spaceUriPrefix = "evernote:///space"

    fun convertToWebLink(linkUri: String): Single<String> = Single.fromCallable {
        val uri = Uri.parse(linkUri)
        // The prefix check runs on the raw string, before any segment is looked at.
        if (!linkUri.startsWith(spaceUriPrefix)) {
            throw Exception("Cannot convert space native link to web (invalid link): $linkUri")
        }
        val pathSegments = uri.pathSegments
        if (pathSegments.size <= 3) {
            throw Exception("Cannot convert space native link to web (too few segments): $linkUri")
        }
        val shard = pathSegments[1]
        val spaceId = pathSegments[2]
        val path = pathSegments[3]
        if (StringUtils.isEmptyText(shard) ||
            StringUtils.isEmptyText(spaceId) ||
            StringUtils.isEmptyText(path)
        ) {
            throw Exception("Cannot convert space native link to web (invalid segments): $linkUri")
        }
        // Only the last checked segment is passed on; shard and spaceId are checked but not used
        // after this point.
        path
    }
            .flatMap {
                buildWebLinkForSpace(it)
            }
            .subscribeOn(Schedulers.io())

    fun isSpaceUri(uri: Uri?): Boolean {
        var isSpaceUri = false
        if (uri != null && (uri.toString().startsWith(DeepLinkSchemes.PRIMARY.toString()) ||
                    uri.toString().startsWith(DeepLinkSchemes.SECONDARY.toString()) ||
                    uri.toString().startsWith("https://"))) {
            val spacePathSegments = uri.pathSegments

            if (spacePathSegments != null && spacePathSegments.size > 3 && "space".equals(spacePathSegments[0], ignoreCase = true)) {
                isSpaceUri = true
            }
        }
        return isSpaceUri
    }

    /**
     * A null uri becomes the string "null", which does not match, so the result is false.
     */
    fun matchesNativeLink(uri: Uri?): Boolean {
        val regex = Regex(nativeLinkPattern)
        return uri.toString().matches(regex)
    }

    fun createNativeLink(path: String?): Single<String> = Single.fromCallable {
        val session = EvernoteService.getSession(account).businessSession
        val userId = session?.account?.info()?.businessUserId
        val shardId = session?.account?.info()?.businessShardId
        // User id comes before shard id here; a missing session or info puts the text "null" into
        // those segments.
        val link = spaceUriPrefix + "/" + userId + "/" + shardId + "/" + path
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "createSpaceNativeLink()::$link")
        }
        link
    }.subscribeOn(Schedulers.io())

    /**
     * A null linkId is written into the URL as the text "null" by string interpolation.
     */
    private fun createWebLink(shard: String, spaceId: String, linkId: String?): String = "${account.info().serviceUrl}/shard/$shard/space/$spaceId/$linkId".also {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "createSpaceWebLink()::$it")
        }
    }

    fun buildWebLinkForSpace(path: String?): Single<String> = Single.fromCallable {
        val session = EvernoteService.getSession(account).businessSession
        val shardId = session?.account?.info()?.businessShardId
        val businessUserId = session?.account?.info()?.businessUserId

        // The business user id fills createWebLink's spaceId parameter, and toString on a missing
        // value gives "null".
        createWebLink(shardId.toString(), businessUserId.toString(), path)
    }.subscribeOn(Schedulers.io())

}
