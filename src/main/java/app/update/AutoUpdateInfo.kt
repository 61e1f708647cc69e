/*
 * Holds an update-check result with value equality over both fields.
 */
package app.update

import android.net.Uri

class AutoUpdateInfo(val updateFound: Boolean,
                     val downloadUri: Uri?) {
    override fun equals(other: Any?): Boolean {
        return if (this === other) {
            true
        } else when (other) {
            !is AutoUpdateInfo -> false
            else -> updateFound == other.updateFound &&
                    downloadUri == other.downloadUri
        }
    }

    /**
     * The Boolean counts as 1 or 0, so true with a null uri gives 31*1+0 = 31.
     */
    override fun hashCode(): Int {
        var result = if (updateFound) 1 else 0
        result = 31 * result + (downloadUri?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "AutoUpdateInfo(isUpdateFound=$updateFound, downloadUri=$downloadUri)"
    }


}
