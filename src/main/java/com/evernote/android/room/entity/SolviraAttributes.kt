/*
 * Holds an item's extra attributes and carries them between components as a Parcelable.
 * writeToParcel and createFromParcel must handle the fields in the same order. Each nullable
 * non-String value is written as an int flag (1 present, 0 absent), followed by the value only
 * when the flag is 1. Enums travel by their name. getRgbList parses the rgb JSON string with the
 * shared gson of EldarenDatabase and caches the result. equals, hashCode, toString and the parcel
 * cover only the 25 constructor values, so rgbList, localState and hasComment are dropped from a
 * parceled copy and never affect equality.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Ignore
import com.evernote.android.room.EldarenDatabase
import com.google.gson.reflect.TypeToken

/**
 * channel, readingTimes and isAutoSaveVideo are the only constructor values that cannot be null.
 * The parcel writes them with no presence flag, and the reader must not expect one.
 */
class SolviraAttributes(
    // JSON list of RGB colors, parsed by getRgbList().
    private val rgb: String?,
    // The total number of comments.
    private val commentTotal: Int?,

    val makeExtractsGuid: String?,
    val makeExtractsTitle: String?,
    val makeExtractsSourceDeleted: Boolean?,

    var autoKeyWords: String?,
    var minContent: String?,
    var channel: ChannelType,
    var sourceType: SourcePlatform?,
    // The source URL, may be null.
    val sourceUrl: String?,
    private val readingTimes:Int,
    /** Summary status */
    var summaryStatus: SummaryStatus?,
    /** Feedback status */
    var feedbackStatus: FeedbackState?,
    /**
     * Have tags
     */
    var isHaveTagged:Boolean?,
    val iconType: String?,
    var syncErrorCode: Int?,
    var websiteType: WebType?,
    var downloadVideoUrl:String?,
    var isAutoSaveVideo: Boolean,
    // Set by SolviraBuilder for a new item; the labels are a JSON list.
    val labelsJson: String? = null,
    val author: String? = null,
    // The source name shown as "from ..." on a published item.
    val source: String? = null,
    val ipProvinces: String? = null,
    val commentPublish: Boolean? = null,
    val extraInfo: String? = null
) : Parcelable {

    @Ignore
    private var rgbList: List<String>? = null

    // Local-only state of the item; kept across server updates by the caller, not stored in a column.
    @Ignore
    var localState: String? = null

    // Whether the item has comments; set with its first comment and saved in the attributes JSON.
    @Ignore
    var hasComment: Boolean? = null

    // Kotlin name for isAutoSaveVideo; its JVM setter name is taken by isAutoSaveVideo.
    var autoSaveVideo: Boolean
        get() = isAutoSaveVideo
        /**
         * Without this rename, both setters would compile to setAutoSaveVideo(boolean) and clash.
         * Java callers write this property through updateAutoSaveVideo.
         */
        @JvmName("updateAutoSaveVideo") set(value) { isAutoSaveVideo = value }

    // Parses rgb once; parse errors are swallowed and leave the list unset.
    fun getRgbList(): List<String>? {
        // A malformed string makes Gson throw inside runCatching. rgbList then stays null and the
        // method returns null instead of failing, and the next call tries the parse again.
        runCatching {
            if (rgbList == null) {
                rgbList = if (rgb.isNullOrEmpty()) {
                    null
                } else {
                    // The anonymous TypeToken subclass keeps the generic List<String> type at
                    // runtime so Gson builds a list of strings. For example, ["#FF0000","#00FF00"]
                    // yields a list of two entries.
                    val listType = object : TypeToken<List<String>>() {}.type
                    EldarenDatabase.gson.fromJson<List<String>>(rgb, listType)
                }
            }
        }
        return rgbList
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(rgb)
            // For example, commentTotal 5 writes 1 and then 5, while null writes only 0. The
            // reader reads the flag first and reads the value only when the flag is nonzero.
            if (commentTotal != null) {
                writeInt(1)
                writeInt(commentTotal)
            } else {
                writeInt(0)
            }

            writeString(makeExtractsGuid)
            writeString(makeExtractsTitle)
            if (makeExtractsSourceDeleted != null) {
                writeInt(1)
                writeInt(if (makeExtractsSourceDeleted) 1 else 0)
            } else {
                writeInt(0)
            }
            writeString(autoKeyWords)
            writeString(minContent)
            // channel is non-null and written without a flag. ChannelType.valueOf restores it, so
            // a name that is no longer a constant makes reading throw.
            writeString(channel.name)
            if (sourceType != null) {
                writeInt(1)
                // The !! is needed because a mutable property cannot be smart cast after the null
                // check.
                writeString(sourceType!!.name)
            } else {
                writeInt(0)
            }
            writeString(sourceUrl)
            writeInt(readingTimes)
            if (summaryStatus != null) {
                writeInt(1)
                writeString(summaryStatus!!.name)
            } else {
                writeInt(0)
            }
            if (feedbackStatus != null) {
                writeInt(1)
                writeString(feedbackStatus!!.name)
            } else {
                writeInt(0)
            }
            if (isHaveTagged != null) {
                writeInt(1)
                writeInt(if (isHaveTagged!!) 1 else 0)
            } else {
                writeInt(0)
            }
            writeString(iconType)

            if (syncErrorCode != null) {
                writeInt(1)
                writeInt(syncErrorCode!!)
            } else {
                writeInt(0)
            }

            if (websiteType != null) {
                writeInt(1)
                writeString(websiteType!!.name)
            } else {
                writeInt(0)
            }
            writeString(downloadVideoUrl)

            // A plain Boolean needs no flag; it is encoded as 1 or 0.
            writeInt(if (isAutoSaveVideo) 1 else 0)
            writeString(labelsJson)
            writeString(author)
            writeString(source)
            writeString(ipProvinces)
            if (commentPublish != null) {
                writeInt(1)
                writeInt(if (commentPublish) 1 else 0)
            } else {
                writeInt(0)
            }
            // extraInfo is the last value written. Any new field must be added at the same
            // position in createFromParcel, or every later read shifts.
            writeString(extraInfo)
        }
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Android looks up
     * to rebuild parcels.
     */
    companion object CREATOR : Parcelable.Creator<SolviraAttributes> {
        override fun createFromParcel(parcel: Parcel): SolviraAttributes {
            with(parcel) {
                // Kotlin evaluates the arguments left to right, so each readInt flag is consumed
                // just before its value, matching the write order. A flag of 0 reads nothing more
                // for that field.
                return SolviraAttributes(
                    readString(),
                    if (readInt() != 0) readInt() else null,
                    readString(),
                    readString(),
                    if (readInt() != 0) readInt() != 0 else null,
                    readString(),
                    readString(),
                    ChannelType.valueOf(readString()!!),
                    if (readInt() != 0) SourcePlatform.valueOf(readString()!!) else null,
                    readString(),
                    readInt(),
                    if (readInt() != 0) SummaryStatus.valueOf(readString()!!) else null,
                    if (readInt() != 0) FeedbackState.valueOf(readString()!!) else null,
                    if (readInt() != 0) readInt() != 0 else null,
                    readString(),
                    if (readInt() != 0) readInt() else null,
                    if (readInt() != 0) WebType.valueOf(readString()!!) else null,
                    readString(),
                    readInt() != 0,
                    readString(),
                    readString(),
                    readString(),
                    readString(),
                    if (readInt() != 0) readInt() != 0 else null,
                    readString()
                )
            }
        }

        /**
         * newArray returns an array of the requested size with every slot null.
         */
        override fun newArray(size: Int) = arrayOfNulls<SolviraAttributes>(size)
    }

    /**
     * Two instances that differ only in localState, hasComment or the cached rgbList compare
     * equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is SolviraAttributes) return false

        return rgb == other.rgb &&
            commentTotal == other.commentTotal &&
            makeExtractsGuid == other.makeExtractsGuid &&
            makeExtractsTitle == other.makeExtractsTitle &&
            makeExtractsSourceDeleted == other.makeExtractsSourceDeleted &&
            autoKeyWords == other.autoKeyWords &&
            minContent == other.minContent &&
            channel == other.channel &&
            sourceType == other.sourceType &&
            sourceUrl == other.sourceUrl &&
            readingTimes == other.readingTimes &&
            summaryStatus == other.summaryStatus &&
            feedbackStatus == other.feedbackStatus &&
            isHaveTagged == other.isHaveTagged &&
            iconType == other.iconType &&
            syncErrorCode == other.syncErrorCode &&
            websiteType == other.websiteType &&
            downloadVideoUrl == other.downloadVideoUrl &&
            isAutoSaveVideo == other.isAutoSaveVideo &&
            labelsJson == other.labelsJson &&
            author == other.author &&
            source == other.source &&
            ipProvinces == other.ipProvinces &&
            commentPublish == other.commentPublish &&
            extraInfo == other.extraInfo
    }

    override fun hashCode(): Int {
        // Kotlin's hashCode on a null value gives 0, so nullable fields can be hashed directly
        // without checks.
        var result = rgb.hashCode()
        result = 31 * result + commentTotal.hashCode()
        result = 31 * result + makeExtractsGuid.hashCode()
        result = 31 * result + makeExtractsTitle.hashCode()
        result = 31 * result + makeExtractsSourceDeleted.hashCode()
        result = 31 * result + autoKeyWords.hashCode()
        result = 31 * result + minContent.hashCode()
        result = 31 * result + channel.hashCode()
        result = 31 * result + sourceType.hashCode()
        result = 31 * result + sourceUrl.hashCode()
        result = 31 * result + readingTimes.hashCode()
        result = 31 * result + summaryStatus.hashCode()
        result = 31 * result + feedbackStatus.hashCode()
        result = 31 * result + isHaveTagged.hashCode()
        result = 31 * result + iconType.hashCode()
        result = 31 * result + syncErrorCode.hashCode()
        result = 31 * result + websiteType.hashCode()
        result = 31 * result + downloadVideoUrl.hashCode()
        // isAutoSaveVideo contributes 1 or 0 to the hash, which stays consistent with the Boolean
        // comparison in equals.
        result = 31 * result + if (isAutoSaveVideo) 1 else 0
        result = 31 * result + labelsJson.hashCode()
        result = 31 * result + author.hashCode()
        result = 31 * result + source.hashCode()
        result = 31 * result + ipProvinces.hashCode()
        result = 31 * result + commentPublish.hashCode()
        result = 31 * result + extraInfo.hashCode()
        return result
    }

    override fun toString(): String {
        return "SolviraAttributes(rgb=$rgb, commentTotal=$commentTotal, makeExtractsGuid=$makeExtractsGuid, makeExtractsTitle=$makeExtractsTitle, makeExtractsSourceDeleted=$makeExtractsSourceDeleted, autoKeyWords=$autoKeyWords, minContent=$minContent, channel=$channel, sourceType=$sourceType, sourceUrl=$sourceUrl, readingTimes=$readingTimes, summaryStatus=$summaryStatus, feedbackStatus=$feedbackStatus, isHaveTagged=$isHaveTagged, iconType=$iconType, syncErrorCode=$syncErrorCode, websiteType=$websiteType, downloadVideoUrl=$downloadVideoUrl, isAutoSaveVideo=$isAutoSaveVideo, labelsJson=$labelsJson, author=$author, source=$source, ipProvinces=$ipProvinces, commentPublish=$commentPublish, extraInfo=$extraInfo)"
    }
}
