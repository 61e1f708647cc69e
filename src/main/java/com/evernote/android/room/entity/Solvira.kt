/*
 * Models one saved item as a Room entity in the "collections" table; the same class is also mapped
 * to JSON by Gson and passed between Android components as a Parcelable. The constructor
 * properties are the stored columns. The @Ignore properties carry extra in-memory state that Room
 * never reads or writes. writeToParcel and SolviraCreator.createFromParcel must handle the same
 * fields in the same order, and each nullable number is preceded by an int presence flag.
 * SolviraBuilder creates a brand-new item with zeroed counters, cleared flags and a freshly
 * assembled SolviraAttributes.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.NonNull
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.evernote.android.room.EldarenDatabase
import com.evernote.android.room.types.KollectionType
import converters.SolviraAttributesConverter
import converters.SolviraTagRecordListConverter
import converters.SolviraWebKindConverter
import com.google.gson.annotations.SerializedName

/**
 * @Description : 对应collections表的Kollection实体
 */
@Entity(tableName = "collections")
@TypeConverters(
    SolviraTagRecordListConverter::class,
    SolviraWebKindConverter::class,
    SolviraAttributesConverter::class
)
class Solvira(
    @PrimaryKey(autoGenerate = false)
    @NonNull @SerializedName("itemGuid") val guid: String,

    @SerializedName("title")
    var title: String,

    @SerializedName("itemType")
    val type: KollectionType,

    @SerializedName("itemTags")
    var tags: ArrayList<SolviraTagRecord>?,

    @SerializedName("isRemark")
    @ColumnInfo(name = "is_star")
    var isStar: Boolean,

    @SerializedName("isArchive")
    @ColumnInfo(name = "is_archive")
    var isArchive: Boolean,

    @Transient @ColumnInfo(name = "is_dirty")
    var isDirty: Boolean,

    @Transient @ColumnInfo(name = "is_new_collection")
    var isNewCollection: Boolean,

    @SerializedName("collectionTime")
    @ColumnInfo(name = "collect_time")
    val collectTime: Long,

    @Transient @ColumnInfo(name = "content_time")
    var contentSyncTime: Long,

    @SerializedName("syncTime")
    @ColumnInfo(name = "update_time")
    var updateTime: Long,

    @ColumnInfo(name = "thumbnail")
    var thumbnail: String?,

    @ColumnInfo(name = "thumbnail_width")
    var thumbnailWidth: Int?,

    @ColumnInfo(name = "thumbnail_height")
    var thumbnailHeight: Int?,

    @ColumnInfo(name = "thumbnail_size")
    var thumbnailSize: Long?,

    @SerializedName("attrs")
    val attributes: SolviraAttributes,

    @ColumnInfo(name = "is_have_read")
    val isHaveRead: Boolean,

    @ColumnInfo(name = "read_count")
    val readCount: Int,

    @ColumnInfo(name = "is_have_tagged")
    val isHaveTagged: Boolean,

    @ColumnInfo(name = "read_time")
    var readTime: Long,

    @ColumnInfo(name = "commentCount")
    var commentCount: Int,

    @ColumnInfo(name = "isPublished")
    val isPublished: Boolean,

    var itemVersion: Int?,

    @ColumnInfo(name = "item_desc")
    var itemDesc: String?,

    ) : Parcelable {
    // None of the @Ignore properties below are stored by Room, written to the parcel, or compared
    // in equals/hashCode. After a parcel round trip they come back with the defaults given here.
    @Ignore
    var manualSync: Boolean? = null

    @Ignore
    private var isCommentPublish: Boolean = false

    @Ignore
    private var readTotal: Int = 0

    @Ignore
    var favoriteTotal: Int = 0

    @Ignore
    var likeTotal: Int = 0

    @Ignore
    val ipProvinces: String? = null

    @Ignore
    var isSearchPage: Boolean = false

    @Ignore
    var autoSaveVideo: AutoSaveVideo? = null

    @Ignore
    var highlights: List<String>? = null

    @Ignore
    var isLike: Boolean = false

    @Ignore
    var isFavorite: Boolean = false

    @Ignore
    var itemComments: List<SolviraComment>? = null

    @Ignore
    var resourceFiles: List<SolviraRes>? = null

    @Ignore
    var content: String? = null

    // Prints the constructor properties only up to attributes. The read, comment, publish, version
    // and description columns are left out, as are all @Ignore properties.
    override fun toString(): String {
        return "Solvira(guid='$guid', title='$title', type=$type, tags=$tags, isStar=$isStar, " +
                "isArchive=$isArchive, isDirty=$isDirty, isNewCollection=$isNewCollection, " +
                "collectTime=$collectTime, contentSyncTime=$contentSyncTime, " +
                "updateTime=$updateTime, thumbnail=$thumbnail, thumbnailWidth=$thumbnailWidth, " +
                "thumbnailHeight=$thumbnailHeight, thumbnailSize=$thumbnailSize, " +
                "attributes=$attributes)"
    }

    // Returns 0 because the parcel holds no file descriptors.
    override fun describeContents(): Int {
        return 0
    }

    // Compares all 24 constructor properties, including the mutable ones. tags uses ArrayList
    // element-wise equality and attributes uses its own equals. Two rows with the same guid but
    // different flags or times are therefore not equal.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is Solvira) return false

        return guid == other.guid &&
                title == other.title &&
                type == other.type &&
                tags == other.tags &&
                isStar == other.isStar &&
                isArchive == other.isArchive &&
                isDirty == other.isDirty &&
                isNewCollection == other.isNewCollection &&
                collectTime == other.collectTime &&
                contentSyncTime == other.contentSyncTime &&
                updateTime == other.updateTime &&
                thumbnail == other.thumbnail &&
                thumbnailWidth == other.thumbnailWidth &&
                thumbnailHeight == other.thumbnailHeight &&
                thumbnailSize == other.thumbnailSize &&
                attributes == other.attributes &&
                isHaveRead == other.isHaveRead &&
                readCount == other.readCount &&
                isHaveTagged == other.isHaveTagged &&
                readTime == other.readTime &&
                commentCount == other.commentCount &&
                isPublished == other.isPublished &&
                itemVersion == other.itemVersion &&
                itemDesc == other.itemDesc
    }

    // Combines the same 24 properties that equals uses, so equal objects hash alike. Because most
    // of them are vars, changing an item after putting it in a hash-based set or map leaves it
    // under its old hash. Each null contributes 0 and each Boolean contributes 1 or 0.
    override fun hashCode(): Int {
        var result = guid.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + (tags?.hashCode() ?: 0)
        result = 31 * result + (if (isStar) 1 else 0)
        result = 31 * result + (if (isArchive) 1 else 0)
        result = 31 * result + (if (isDirty) 1 else 0)
        result = 31 * result + (if (isNewCollection) 1 else 0)
        result = 31 * result + collectTime.hashCode()
        result = 31 * result + contentSyncTime.hashCode()
        result = 31 * result + updateTime.hashCode()
        result = 31 * result + (thumbnail?.hashCode() ?: 0)
        result = 31 * result + (thumbnailWidth?.hashCode() ?: 0)
        result = 31 * result + (thumbnailHeight?.hashCode() ?: 0)
        result = 31 * result + (thumbnailSize?.hashCode() ?: 0)
        result = 31 * result + attributes.hashCode()
        result = 31 * result + (if (isHaveRead) 1 else 0)
        result = 31 * result + readCount
        result = 31 * result + (if (isHaveTagged) 1 else 0)
        // Folds the high 32 bits into the low 32 bits by hand, the same way Long.hashCode does.
        // For example, readTime 0x1_0000_0002 gives 0x1_0000_0002 xor 1 = 0x1_0000_0003, and toInt
        // keeps 3.
        result = 31 * result + (readTime xor (readTime ushr 32)).toInt()
        result = 31 * result + commentCount
        result = 31 * result + (if (isPublished) 1 else 0)
        result = 31 * result + (itemVersion?.hashCode() ?: 0)
        result = 31 * result + (itemDesc?.hashCode() ?: 0)
        return result
    }

    // Writes the layout that SolviraCreator reads field by field, so adding, removing or
    // reordering a write here needs the matching change there. Otherwise every later read shifts.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(guid)
        dest.writeString(title)
        // Writes the enum by name, and the reader restores it with valueOf. An unknown name fails
        // there with IllegalArgumentException.
        dest.writeString(type.name)
        // A non-null list writes flag 1, then the size, then each record in place. For example,
        // two tags give 1, 2, record, record. An empty list writes 1, 0 and reads back as an empty
        // list, while null writes only 0 and reads back as null.
        if (tags != null) {
            dest.writeInt(1)
            val list = tags
            dest.writeInt(list?.size ?: 0)
            list?.forEach { p ->
                p.writeToParcel(dest, 0)
            }
        } else {
            dest.writeInt(0)
        }
        dest.writeInt(if (isStar) 1 else 0)
        dest.writeInt(if (isArchive) 1 else 0)
        dest.writeInt(if (isDirty) 1 else 0)
        dest.writeInt(if (isNewCollection) 1 else 0)
        dest.writeLong(collectTime)
        dest.writeLong(contentSyncTime)
        dest.writeLong(updateTime)
        // writeString records null itself, so thumbnail and itemDesc need no separate presence
        // flag.
        dest.writeString(thumbnail)
        // The nullable numbers are written as flag 1 followed by the value, or as 0 alone. A null
        // therefore takes one int, and the reader must check the flag before reading a value.
        if (thumbnailWidth != null) {
            dest.writeInt(1)
            dest.writeInt(thumbnailWidth!!)
        } else {
            dest.writeInt(0)
        }
        if (thumbnailHeight != null) {
            dest.writeInt(1)
            dest.writeInt(thumbnailHeight!!)
        } else {
            dest.writeInt(0)
        }
        if (thumbnailSize != null) {
            dest.writeInt(1)
            dest.writeLong(thumbnailSize!!)
        } else {
            dest.writeInt(0)
        }
        // attributes is written inline, so the reader must call SolviraAttributes.CREATOR at
        // exactly this position.
        attributes.writeToParcel(dest, 0)

        dest.writeInt(if (isHaveRead) 1 else 0)
        dest.writeInt(readCount)
        dest.writeInt(if (isHaveTagged) 1 else 0)
        dest.writeLong(readTime)
        dest.writeInt(commentCount)
        dest.writeInt(if (isPublished) 1 else 0)
        if (itemVersion != null) {
            dest.writeInt(1)
            dest.writeInt(itemVersion!!)
        } else {
            dest.writeInt(0)
        }
        dest.writeString(itemDesc)
    }

    class SolviraCreator : Parcelable.Creator<Solvira> {
        /**
         * Rebuilds an item by reading in the order writeToParcel wrote.
         */
        override fun createFromParcel(source: Parcel): Solvira {
            val guid = source.readString()
            val title = source.readString()
            // The !! throws if the parcel holds a null string at this position.
            val type = KollectionType.valueOf(source.readString()!!)

            var tags: ArrayList<SolviraTagRecord>? = null
            if (source.readInt() != 0) {
                tags = ArrayList()
                // The range end is read once, before the loop starts, so the count int is consumed
                // exactly once. Each record then consumes its own bytes through
                // SolviraTagRecord.CREATOR.
                for (i in 0 until source.readInt()) {
                    tags.add(SolviraTagRecord.CREATOR.createFromParcel(source))
                }
            }

            val isStar = source.readInt() != 0
            val isArchive = source.readInt() != 0
            val isDirty = source.readInt() != 0
            val isNewCollection = source.readInt() != 0
            val collectTime = source.readLong()
            val contentTime = source.readLong()
            val updateTime = source.readLong()
            val thumbnail = source.readString()
            var thumbnailWidth: Int? = null
            if (source.readInt() != 0) {
                thumbnailWidth = source.readInt()
            }
            var thumbnailHeight: Int? = null
            if (source.readInt() != 0) {
                thumbnailHeight = source.readInt()
            }
            var thumbnailSize: Long? = null
            if (source.readInt() != 0) {
                thumbnailSize = source.readLong()
            }
            val attributes = SolviraAttributes.CREATOR.createFromParcel(source)

            val isHaveRead = source.readInt() != 0
            val readCount = source.readInt()
            val isHaveTagged = source.readInt() != 0
            val readTime = source.readLong()
            val commentCount = source.readInt()
            val isPublished = source.readInt() != 0
            var itemVersion: Int? = null
            if (source.readInt() != 0) {
                itemVersion = source.readInt()
            }
            val itemDesc = source.readString()
            // guid and title are declared non-null and writeToParcel always writes them. The !!
            // fails only on a parcel that does not follow that layout.
            return Solvira(
                guid!!,
                title!!,
                type,
                tags,
                isStar,
                isArchive,
                isDirty,
                isNewCollection,
                collectTime,
                contentTime,
                updateTime,
                thumbnail,
                thumbnailWidth,
                thumbnailHeight,
                thumbnailSize,
                attributes,
                isHaveRead,
                readCount,
                isHaveTagged,
                readTime,
                commentCount,
                isPublished,
                itemVersion,
                itemDesc
            )
        }

        /**
         * Returns an array of nulls of the requested size, as Parcelable.Creator requires.
         */
        override fun newArray(size: Int): Array<out Solvira?> {
            return arrayOfNulls(size)
        }
    }

    // Holds the settings for one new item. Unset fields keep their defaults: type WEB_PAGE,
    // channel ANDROID_IN, website type OTHER_WEB, and isNewCollection true. build() does not check
    // whether setGuid or setTitle was called.
    class SolviraBuilder {
        private var guid: String = ""
        private var title: String = ""
        private var type: KollectionType = KollectionType.WEB_PAGE
        /**
         * The collect time is captured when the builder is constructed, not when build() runs, and
         * no setter changes it. Every item built from one builder shares the same value.
         */
        private var collectTime: Long = System.currentTimeMillis()
        private var tags: ArrayList<SolviraTagRecord>? = null
        private var isNewCollection = true
        private var itemDesc: String? = null
        /**
         * Kept as a plain list here; build() turns it into JSON for SolviraAttributes.labelsJson.
         */
        private var labels: List<String>? = null
        private var author: String? = null
        private var source: String? = null
        // The clipped page's URL (the clips hand it over through setIpProvinces): the item's sourceUrl.
        private var ipProvinces: String? = null
        private var origin: ChannelType = ChannelType.ANDROID_IN
        private var extraInfo: String? = null
        // The item an extract is made from, and its title; null unless the new item is an extract.
        private var makeExtractsGuid: String? = null
        private var makeExtractsTitle: String? = null
        private var webType: WebType = WebType.OTHER_WEB

        /**
         * The chosen origin becomes the channel of the built item's attributes.
         */
        fun setOrigin(origin: ChannelType) {
            this.origin = origin
        }
        fun setItemDesc(itemDesc: String?) {
            this.itemDesc = itemDesc
        }

        fun setGuid(guid: String) {
            this.guid = guid
        }

        fun setMakeExtractsGuid(makeExtractsGuid: String?) {
            this.makeExtractsGuid = makeExtractsGuid
        }

        fun setMakeExtractsTitle(makeExtractsTitle: String?) {
            this.makeExtractsTitle = makeExtractsTitle
        }

        fun setExtraInfo(extraInfo: String?) {
            this.extraInfo = extraInfo
        }

        fun setLabels(labels: List<String>?) {
            this.labels = labels
        }

        fun setSource(source: String?) {
            this.source = source
        }

        fun setAuthor(author: String?) {
            this.author = author
        }

        fun setIpProvinces(ipProvinces: String?) {
            this.ipProvinces = ipProvinces
        }

        fun setTags(tags: ArrayList<SolviraTagRecord>?) {
            this.tags = tags
        }
        fun setTitle(title: String) {
            this.title = title
        }

        fun setType(type: KollectionType) {
            this.type = type
        }

        /**
         * Each call returns a new item with no thumbnail, zero counters and times apart from
         * collectTime, no version, and every flag false except isNewCollection.
         */
        fun build(): Solvira {

            // Only the extract fields, channel, sourceUrl, websiteType, labels, author, source and
            // extraInfo come from the builder. The remaining attributes start as null, 0 or false.
            val kAttrs = SolviraAttributes(
                rgb = null,
                commentTotal = 0,
                makeExtractsGuid = makeExtractsGuid,
                makeExtractsTitle = makeExtractsTitle,
                makeExtractsSourceDeleted = null,
                autoKeyWords = null,
                minContent = null,
                channel = this.origin,
                sourceType = null,
                sourceUrl = ipProvinces,
                readingTimes = 0,
                summaryStatus = null,
                feedbackStatus = null,
                isHaveTagged = false,
                iconType = null,
                syncErrorCode = null,
                websiteType = webType,
                downloadVideoUrl = null,
                isAutoSaveVideo = false,
                labelsJson = labels?.let { EldarenDatabase.getInstance().toJson(it) },
                author = author,
                source = source,
                commentPublish = false,
                extraInfo = extraInfo
            )

            // The builder's tags list is passed by reference rather than copied. Later changes to
            // that list show up in every item built from it.
            return Solvira(
                guid = guid,
                title = title,
                type = type,
                thumbnail = null,
                thumbnailWidth = null,
                thumbnailHeight = null,
                thumbnailSize = null,
                collectTime = collectTime,
                updateTime = 0,
                tags = tags,
                attributes = kAttrs,
                readCount = 0,
                readTime = 0,

                isHaveTagged = false,
                isHaveRead = false,
                contentSyncTime = 0,
                commentCount = 0,
                isArchive = false,
                isNewCollection = isNewCollection,
                isDirty = false,
                isStar = false,
                isPublished = false,
                itemVersion = null,
                itemDesc = itemDesc
            )
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Solvira> = SolviraCreator()
    }
}
