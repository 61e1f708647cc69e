/*
 * Carries a set of text, image, tag-list, counter and IP fields and moves them through Android
 * Parcels. writeToParcel emits the fields in one fixed sequence, and
 * SolviraRoomInfoCreator.createFromParcel reads them back in the same sequence before rebuilding
 * the object through the positional constructor. Nullable nested objects and lists carry a 1/0
 * presence int ahead of their data. equals and hashCode use the same subset of fields, which keeps
 * them consistent with each other.
 */
package com.obnevio.eldaren.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
class SolviraRoomInfo constructor(

        var userId: Int = 0,
        var collectionGuid: String? = null,
        var collectionName: String? = null,
        var profile: String? = null,
        var introduction: String? = null,
        var backgroundImage: BackgroundImage? = null,
        var backgroundImageThumbnail: String? = null,
        var backgroundImageThumbnailWidth: Int = 0,
        var backgroundImageThumbnailHeight: Int = 0,
        var skinType: SkinType? = null,
        var isFreeze: Boolean = false,
        var isSubscribe: Boolean = false,//是否订阅
        var categoryTags: MutableList<SysCategoryTags>? = null,
        var subscribeTotal: Long = 0,
        var readTotal: Long = 0,
        var itemTotal: Long = 0,
        var itemLikeTotal: Long = 0,
        var itemImageThumbnails: MutableList<Thumbnail>? = null,
        var userSummaryInfo: UserSummaryInfo? = null,
        var ipAddress: String? = null,
        var ipProvinces: String? = null,
        var isDefaultBackgroundImage: Boolean = false,
        var isDefaultSelect: Boolean = false


) : Parcelable {
    /**
     * Compares every field except userSummaryInfo, ipAddress, ipProvinces and isDefaultSelect, so
     * two instances that differ only in those four fields are equal. The lists are compared with
     * List equality, which means same size and element-wise equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // A javaClass check rather than an "is" check means an instance of a subclass is never
        // equal to a plain SolviraRoomInfo.
        if (javaClass != other?.javaClass) return false

        other as SolviraRoomInfo

        if (userId != other.userId) return false
        if (collectionGuid != other.collectionGuid) return false
        if (collectionName != other.collectionName) return false
        if (profile != other.profile) return false
        if (introduction != other.introduction) return false
        if (backgroundImage != other.backgroundImage) return false
        if (backgroundImageThumbnail != other.backgroundImageThumbnail) return false
        if (backgroundImageThumbnailWidth != other.backgroundImageThumbnailWidth) return false
        if (backgroundImageThumbnailHeight != other.backgroundImageThumbnailHeight) return false
        if (skinType != other.skinType) return false
        if (isFreeze != other.isFreeze) return false
        if (isSubscribe != other.isSubscribe) return false
        if (categoryTags != other.categoryTags) return false
        if (subscribeTotal != other.subscribeTotal) return false
        if (readTotal != other.readTotal) return false
        if (itemTotal != other.itemTotal) return false
        if (itemLikeTotal != other.itemLikeTotal) return false
        if (itemImageThumbnails != other.itemImageThumbnails) return false
        if (isDefaultBackgroundImage != other.isDefaultBackgroundImage) return false

        return true
    }

    /**
     * Folds the same fields that equals compares, multiplying by 31 at each step, so equal objects
     * always hash alike. Null fields add 0, and Boolean.hashCode adds 1231 for true or 1237 for
     * false. For example, userId 2 then collectionGuid null gives 31*2+0 = 62.
     */
    override fun hashCode(): Int {
        var result = userId
        result = 31 * result + (collectionGuid?.hashCode() ?: 0)
        result = 31 * result + (collectionName?.hashCode() ?: 0)
        result = 31 * result + (profile?.hashCode() ?: 0)
        result = 31 * result + (introduction?.hashCode() ?: 0)
        result = 31 * result + (backgroundImage?.hashCode() ?: 0)
        result = 31 * result + (backgroundImageThumbnail?.hashCode() ?: 0)
        result = 31 * result + backgroundImageThumbnailWidth
        result = 31 * result + backgroundImageThumbnailHeight
        result = 31 * result + (skinType?.hashCode() ?: 0)
        result = 31 * result + isFreeze.hashCode()
        result = 31 * result + isSubscribe.hashCode()
        result = 31 * result + (categoryTags?.hashCode() ?: 0)
        result = 31 * result + subscribeTotal.hashCode()
        result = 31 * result + readTotal.hashCode()
        result = 31 * result + itemTotal.hashCode()
        result = 31 * result + itemLikeTotal.hashCode()
        result = 31 * result + (itemImageThumbnails?.hashCode() ?: 0)
        result = 31 * result + isDefaultBackgroundImage.hashCode()
        return result
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order here is the wire format, and createFromParcel must read in exactly this
     * order. Adding, removing or reordering a field on only one side shifts every later read.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(userId)
        dest.writeString(collectionGuid)
        dest.writeString(collectionName)
        dest.writeString(profile)
        dest.writeString(introduction)
        // writeString accepts null, so Strings need no flag, but nested Parcelables are prefixed
        // with 1 (present) or 0 (absent) so the reader knows whether to expect their data.
        if (backgroundImage != null) {
            dest.writeInt(1)
            backgroundImage!!.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
        dest.writeString(backgroundImageThumbnail)
        dest.writeInt(backgroundImageThumbnailWidth)
        dest.writeInt(backgroundImageThumbnailHeight)
        if (skinType != null) {
            dest.writeInt(1)
            // The enum is stored by constant name, so renaming a SkinType constant breaks reading
            // of parcels written under the old name.
            dest.writeString(skinType!!.name)
        } else {
            dest.writeInt(0)
        }
        dest.writeInt(if (isFreeze) 1 else 0)
        dest.writeInt(if (isSubscribe) 1 else 0)
        // Layout is a flag, then the size, then each element. For example, two tags write 1, 2,
        // tag, tag; an empty list writes 1, 0; null writes only 0.
        if (categoryTags != null) {
            dest.writeInt(1)
            dest.writeInt(categoryTags!!.size)
            categoryTags!!.forEach { item ->
                item.writeToParcel(dest, 0)
            }
        } else {
            dest.writeInt(0)
        }
        dest.writeLong(subscribeTotal)
        dest.writeLong(readTotal)
        dest.writeLong(itemTotal)
        dest.writeLong(itemLikeTotal)
        if (itemImageThumbnails != null) {
            dest.writeInt(1)
            dest.writeInt(itemImageThumbnails!!.size)
            itemImageThumbnails!!.forEach { item ->
                item.writeToParcel(dest, 0)
            }
        } else {
            dest.writeInt(0)
        }
        if (userSummaryInfo != null) {
            dest.writeInt(1)
            userSummaryInfo!!.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }

        dest.writeString(ipAddress)
        dest.writeString(ipProvinces)

        dest.writeInt(if (isDefaultBackgroundImage) 1 else 0)
        dest.writeInt(if (isDefaultSelect) 1 else 0)
    }

    class SolviraRoomInfoCreator : Parcelable.Creator<SolviraRoomInfo> {
        /**
         * Mirrors writeToParcel one read at a time, consuming each presence flag before deciding
         * whether to read the value that follows it.
         */
        override fun createFromParcel(source: Parcel): SolviraRoomInfo {
            val userId = source.readInt()
            val collectionGuid = source.readString()
            val collectionName = source.readString()
            val profile = source.readString()
            val introduction = source.readString()
            val backgroundImage = if (source.readInt() != 0) {
                BackgroundImage.CREATOR.createFromParcel(source)
            } else {
                null
            }

            val backgroundImageThumbnail = source.readString()
            val backgroundImageThumbnailWidth = source.readInt()
            val backgroundImageThumbnailHeight = source.readInt()
            val skinType = if (source.readInt() != 0) {
                // valueOf throws IllegalArgumentException if the stored name matches no SkinType
                // constant.
                SkinType.valueOf(source.readString()!!)
            } else {
                null
            }
            val isFreeze = source.readInt() != 0
            val isSubscribe = source.readInt() != 0
            // This value becomes categoryTags. When size is 0 the range 1..0 is empty, so an empty
            // list comes back rather than null, which matches what was written.
            val subscribeTags = if (source.readInt() != 0) {
                val size = source.readInt()
                mutableListOf<SysCategoryTags>().apply {
                    (1..size).forEach { _ ->
                        add(SysCategoryTags.CREATOR.createFromParcel(source))
                    }
                }
            } else {
                null
            }
            val subscribeTotal = source.readLong()
            val readTotal = source.readLong()
            val itemTotal = source.readLong()
            val itemLikeTotal = source.readLong()
            val itemImages = if (source.readInt() != 0) {

                val size = source.readInt()
                mutableListOf<Thumbnail>().apply {
                    (1..size).forEach { _ ->
                        add(Thumbnail.CREATOR.createFromParcel(source))
                    }
                }
            } else {
                null
            }
            val userSummaryInfo = if (source.readInt() != 0) {
                UserSummaryInfo.CREATOR.createFromParcel(source)
            } else {
                null
            }

            val ipAddress = source.readString()
            val ipProvinces = source.readString()

            var isDefaultBackgroundImage = source.readInt() != 0
            val isDefaultSelect = source.readInt() != 0

            // The arguments are positional and must follow the constructor's declaration order
            // exactly. A swap between two same-typed neighbours, such as the Long counters, would
            // compile silently.
            return SolviraRoomInfo(userId, collectionGuid, collectionName, profile, introduction, backgroundImage, backgroundImageThumbnail,
                    backgroundImageThumbnailWidth, backgroundImageThumbnailHeight, skinType, isFreeze, isSubscribe, subscribeTags, subscribeTotal,
                    readTotal, itemTotal, itemLikeTotal, itemImages, userSummaryInfo, ipAddress, ipProvinces, isDefaultBackgroundImage,isDefaultSelect)
        }

        /**
         * Returns an array of nulls that the Parcel machinery fills in.
         */
        override fun newArray(size: Int): Array<SolviraRoomInfo?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SolviraRoomInfo> = SolviraRoomInfoCreator()
    }
}
