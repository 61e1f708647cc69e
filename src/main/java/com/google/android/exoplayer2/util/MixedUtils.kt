/*
 * Gathers unrelated stateless helpers in one Kotlin object whose functions are also exposed as
 * Java statics. They cover copying a linked notebook between its server record, the local model
 * and database ContentValues, and EJML block-matrix float kernels plus a scaled vector norm. They
 * also cover EXIF orientation, MediaFormat, hex-formatting, HTTP-method and data-URI helpers, and
 * two config-driven feature checks. The only state is the AT_KEY_SUFFIX constant, so the calls may
 * come in any order. Among these methods only backSubstituteBlocks depends on another one: it
 * fills its scratch vector through blockDotProduct before writing each column. The object also
 * acts as an ExtractorOutput whose callbacks do nothing beyond handing out a fresh
 * DummyTrackOutput.
 */
package com.google.android.exoplayer2.util

import android.content.ContentValues
import android.media.ExifInterface
import android.media.MediaFormat
import android.util.Base64
import android.widget.ImageView
import android.widget.TextView
import channel.ChannelHelper
import com.evernote.Evernote
import com.evernote.client.AbstractAccount
import com.evernote.client.SyncService
import com.evernote.messaging.notesoverview.NoteUtils
import app.util.ConvertUtils
import app.util.AppUtils
import app.config.ConfigManager
import model.LinkedNotebookModel
import space.NoteAccessHelper
import reminder.FilterMode
import tiers.SyncItem
import java.io.IOException
import java.nio.ByteBuffer
import kotlin.math.sqrt
import org.koin.ext.getFullName

object MixedUtils : com.google.android.exoplayer2.extractor.ExtractorOutput {
    // Copies the server notebook's fields onto the local linked notebook model.
    @JvmStatic
    fun applyNotebookChanges(model: LinkedNotebookModel, item: SyncItem) {
        model.shareName = item.name
        val settings = item.recipientSettings
        model.stack = settings.stack
        model.notestoreUrl = SyncService.getNotestoreUrl(item, null)
        model.notebookUsn = item.updateSequenceNum
        // publishedToBusiness is true only when the item is published and also has a
        // businessNotebook; an unpublished item gives false even when businessNotebook is set.
        model.publishedToBusiness = if (item.isPublished) item.businessNotebook != null else false
        model.permissions = ConvertUtils.convert(item.restrictions)
        model.serviceCreated = item.serviceCreated
        model.serviceUpdated = item.serviceUpdated
        // The isSet flags are checked before the values. Neither flag set gives NONE. An email
        // flag of true wins over in-app and gives EMAIL_AND_NOTIFICATION. In-app alone gives
        // NOTIFICATION. Flags that are set but both false fall through to NONE.
        model.subscriptionSettings = if (!settings.isSetReminderNotifyEmail && !settings.isSetReminderNotifyInApp) {
            FilterMode.NONE
        } else if (settings.isReminderNotifyEmail) {
            FilterMode.EMAIL_AND_NOTIFICATION
        } else if (settings.isReminderNotifyInApp) {
            FilterMode.NOTIFICATION
        } else {
            FilterMode.NONE
        }
        model.notebookGuid = item.guid
    }

    // Block-wise substitution that writes its results into the rows of rhs.
    @JvmStatic
    fun backSubstituteBlocks(blockSize: Int, triangle: org.ejml.data.FSubmatrixD1, rhs: org.ejml.data.FSubmatrixD1, vector: FloatArray, valueArray: FloatArray, offset: Int) {
        // sz is rhs's column span and serves as the step between consecutive rows inside one
        // block, so elements of one column sit sz apart in the backing array.
        val sz = rhs.col1 - rhs.col0
        val values = rhs.original.data
        val values2 = triangle.original.data
        // Column c is scaled by valueArray[offset + c], so valueArray needs entries up to offset +
        // min(sz, row span) - 1.
        val xi = offset + 1
        val xii = valueArray[offset]
        var startRow = rhs.row0
        while (startRow < rhs.row1) {
            val rowSize = Math.min(blockSize, rhs.row1 - startRow)
            // Index of the block's first element: the rows before it times numCols, plus col0
            // times this block's height. The walk that follows stays in the block's column 0.
            var pidx: Int = startRow * rhs.original.numCols + rhs.col0 * rowSize
            var aIndex: Int = startRow * triangle.original.numCols + triangle.col0 * rowSize
            // Column 0 becomes -xii times triangle's column 0, except the top row, which takes
            // -xii alone, so triangle's top-left value is never read. Example: xii 2 and a
            // triangle column of (9, 3, 5) give (-2, -6, -10).
            if (startRow == rhs.row0) {
                val max = rowSize
                values[pidx] = -xii
                var k = 1
                pidx += sz
                aIndex += sz
                while (k < max) {
                    values[pidx] = values2[aIndex] * (-xii)
                    k++
                    pidx += sz
                    aIndex += sz
                }
            } else {
                val max = rowSize
                for (k in 0 until max) {
                    values[pidx] = values2[aIndex] * (-xii)
                    pidx += sz
                    aIndex += sz
                }
            }
            startRow += blockSize
        }
        var aColumn = 1
        // Only columns that also have a matching row are filled: with 4 columns and 3 rows,
        // columns 1 and 2 are computed.
        val max2 = Math.min(sz, rhs.row1 - rhs.row0)
        while (aColumn < max2) {
            val aEndCol = triangle.col1 - triangle.col0
            // vector[k2] holds blockDotProduct of triangle column aColumn with each earlier column
            // k2. vector must therefore hold at least max2 - 1 entries.
            for (k2 in 0 until aColumn) {
                vector[k2] = blockDotProduct(blockSize, triangle, aColumn, aEndCol, k2, aEndCol)
            }
            val xii2 = valueArray[xi + (aColumn - 1)]
            val bkStride = triangle.col1 - triangle.col0
            val aData = rhs.original.data
            val outData = triangle.original.data
            val aStride = rhs.original.numCols
            // Rows are walked over triangle's row range while the indexes use rhs's stride and
            // col0, so both views are expected to cover the same rows.
            for (ii2 in triangle.row0 until triangle.row1 step blockSize) {
                val colSize = Math.min(blockSize, triangle.row1 - ii2)
                var outCol: Int = ii2 * aStride + rhs.col0 * colSize
                var bkCol = outCol + aColumn
                var bCol: Int = android.support.v4.media.SharedUtils.blockElementIndex(triangle.col0, colSize, triangle.original.numCols * ii2, aColumn)
                if (ii2 == triangle.row0) {
                    for (k3 in 0 until colSize) {
                        // maxFloat is the dot product of this rhs row's first aColumn entries with
                        // vector.
                        var maxFloat = 0.0f
                        for (kk in 0 until aColumn) {
                            maxFloat += aData[outCol + kk] * vector[kk]
                        }
                        // In the first block row the triangle is read as zero above the diagonal
                        // and one on it. Rows above aColumn get only -xii2 times the sum, row
                        // aColumn adds 1, and later rows add triangle's own value. Example: xii2
                        // 0.5 and a sum of 4 on row aColumn give -2.5.
                        if (k3 < aColumn) {
                            aData[bkCol] = (-xii2) * maxFloat
                        } else if (k3 == aColumn) {
                            aData[bkCol] = (-xii2) * (maxFloat + 1.0f)
                        } else {
                            aData[bkCol] = (-xii2) * (outData[bCol] + maxFloat)
                        }
                        bkCol += bkStride
                        outCol += bkStride
                        bCol += bkStride
                    }
                } else {
                    // Later block rows hold no diagonal, so every row adds the triangle value.
                    // max4 is the index just past the block's last row in this column.
                    val max4 = colSize * bkStride + bkCol
                    while (bkCol != max4) {
                        var maxFloat2 = 0.0f
                        for (kk2 in 0 until aColumn) {
                            maxFloat2 += aData[outCol + kk2] * vector[kk2]
                        }
                        aData[bkCol] = (-xii2) * (outData[bCol] + maxFloat2)
                        bkCol += bkStride
                        outCol += bkStride
                        bCol += bkStride
                    }
                }
            }
            aColumn++
        }
    }

    @JvmStatic
    fun getExifOrientation(path: String): Int {
        return try {
            // -1 comes back both when the tag is absent, as the default passed to getAttributeInt,
            // and when reading the file throws IOException.
            ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, -1)
        } catch (e: IOException) {
            -1
        }
    }

    @JvmStatic
    fun exifOrientationToDegrees(exifOrientation: Int): Int {
        // 6, 3 and 8 map to 90, 180 and 270. Every other value, including the -1 from
        // getExifOrientation, gives 0.
        return when (exifOrientation) {
            6 -> 90
            3 -> 180
            8 -> 270
            else -> 0
        }
    }

    @JvmStatic
    fun isKnowledgeGraphEnabled(): Boolean {
        // The cast throws if the stored value is not a Boolean. When the config is false, && skips
        // the a_2 call entirely.
        val showKgFeature = ConfigManager.getInstance().getConfig("show_knowledge_graph", true) as Boolean
        return showKgFeature && androidx.appcompat.view.menu.a_2.isYinxiangAccount("Global.accountManager()", "Global.accountManager().account.info()")
    }

    @JvmStatic
    fun buildClassKey(kClass: kotlin.reflect.KClass<*>, qualifier: org.koin.core.qualifier.Qualifier?): String {
        // A class named x.Y with qualifier value q gives "x.Y::q". A missing qualifier or a null
        // value gives the name alone.
        return if (qualifier?.value == null) kClass.getFullName() else kClass.getFullName() + AT_KEY_SUFFIX + qualifier.value
    }

    // Sums the products of two columns of the block matrix, walking them block by block.
    @JvmStatic
    fun blockDotProduct(blockSize: Int, a: org.ejml.data.FSubmatrixD1, colA: Int, strideA: Int, colB: Int, strideB: Int): Float {
        val aData = a.original.data
        // Start column of the block holding colA, counted from a.col0. With blockSize 4 and colA 6
        // this is a.col0 + 4, and the offset within the block is 2.
        val aEndCol = a.col0 + colA - (colA % blockSize)
        // Same block start for colB; colB % blockSize is its offset inside that block.
        val aRowStride = a.col0 + colB - (colB % blockSize)
        var ii = a.row0
        var result = 0.0f
        while (ii < a.row1) {
            val rowSize = Math.min(blockSize, a.row1 - ii)
            var aColumnsListIdx: Int = android.support.v4.media.SharedUtils.blockElementIndex(rowSize, aEndCol, a.original.numCols * ii, colA % blockSize)
            var aRowsListIdx: Int = android.support.v4.media.SharedUtils.blockElementIndex(rowSize, aRowStride, a.original.numCols * ii, colB % blockSize)
            // In the first block row the sum starts with column colB's value at row colA %
            // blockSize alone, as if column colA held 1 there, and rows above it are skipped. colA
            // % blockSize must be below that block's height for innerEnd to be reached.
            if (ii == a.row0) {
                var innerIdx: Int = androidx.appcompat.view.menu.a_2.blockStartIndex(colA % blockSize, 1, strideA, aColumnsListIdx)
                var diagIdx = strideB * (colA % blockSize) + aRowsListIdx
                result = aData[diagIdx]
                diagIdx += strideB
                // The loop runs rowSize - (colA % blockSize) - 1 times. With rowSize 4 and offset
                // 1 it adds the products for rows 2 and 3.
                val innerEnd = (rowSize - (colA % blockSize) - 1) * strideA + innerIdx
                while (innerIdx != innerEnd) {
                    result += aData[innerIdx] * aData[diagIdx]
                    innerIdx += strideA
                    diagIdx += strideB
                }
            } else {
                // Later block rows contribute all rowSize products of the two columns.
                val max = rowSize * strideA + aColumnsListIdx
                while (aColumnsListIdx != max) {
                    result += aData[aColumnsListIdx] * aData[aRowsListIdx]
                    aColumnsListIdx += strideA
                    aRowsListIdx += strideB
                }
            }
            ii += blockSize
        }
        return result
    }

    @JvmStatic
    fun computeBandedSum(blockSize: Int, rowView: org.ejml.data.FSubmatrixD1, rowBlockIndex: Int, colView: org.ejml.data.FSubmatrixD1, colBlockIndex: Int, level: Int): Float {
        // numRows is rowView's column span and is passed to dot_row as the end column.
        val numRows = rowView.col1 - rowView.col0
        val index = level + rowBlockIndex
        // When index falls at or past colView's last column, the result is 0 and nothing is read.
        // Example: level 2 and rowBlockIndex 1 give index 3, which returns 0 for a view three
        // columns wide.
        return if (colView.col0 + index >= colView.col1) {
            0.0f
        } else {
            val rowVal = colView.get(colBlockIndex, index)
            // Otherwise the result is colView's value at (colBlockIndex, index) plus
            // VectorOps_FDRB.dot_row of the two rows over columns index + 1 until numRows, so the
            // element at index itself enters once, unweighted.
            val sum: Float = org.ejml.dense.block.VectorOps_FDRB.dot_row(blockSize, rowView, rowBlockIndex, colView, colBlockIndex, index + 1, numRows)
            rowVal + sum
        }
    }

    @JvmStatic
    fun copyIntArray(source: IntArray): IntArray {
        // The copy is a separate array of equal length, so later writes to one never reach the
        // other; an empty source gives an empty array.
        val copy = IntArray(source.size)
        System.arraycopy(source, 0, copy, 0, source.size)
        return copy
    }

    @JvmStatic
    fun isBodyMethod(method: String): Boolean {
        // Matching is exact and case-sensitive, so "post" returns false.
        return method == "POST" || method == "PATCH" || method == "PUT" || method == "DELETE" || method == "MOVE"
    }

    @JvmStatic
    fun intArraysEqual(first: IntArray, second: IntArray): Boolean {
        if (first.size != second.size) {
            return false
        }
        var result = true
        // Every index is compared even after a mismatch, from last to first. Arrays of different
        // length return false before any element is read, and two empty arrays count as equal.
        for (i in first.indices.reversed()) {
            result = result and (first[i] == second[i])
        }
        return result
    }

    // True when the configured review version for this install channel matches this build.
    @JvmStatic
    fun isReviewVersionMatch(): Boolean {
        // "No_Channel" is passed as getChannel's fallback argument. The channel becomes part of
        // the config key, so a channel x reads reviewVersion_x.
        val channel = ChannelHelper.getChannel(Evernote.getAppContext(), "No_Channel")
        val reviewKey = "reviewVersion_$channel"
        val version_code = 1482
        AppUtils.logDebug("mobileChannel = $channel ; version_code = $version_code")
        // runCatching turns any failure, including a config value that is not a Number, into
        // false. The config is read with 0 as its default argument.
        return runCatching {
            val versionCode = (ConfigManager.getInstance().getConfig(reviewKey, 0) as Number).toInt()
            AppUtils.logDebug("apollo versionCode = $versionCode")
            versionCode == version_code
        }.getOrDefault(false)
    }

    @JvmStatic
    fun isUnsafeMethod(method: String): Boolean {
        // Anything other than an exact, case-sensitive GET or HEAD counts, so both OPTIONS and
        // "get" return true.
        return method != "GET" && method != "HEAD"
    }

    @JvmStatic
    fun buildNoteLinkUrl(account: AbstractAccount, guid: String): String {
        return NoteAccessHelper.getEvernoteUrl(account, guid, "").toString()
    }

    @JvmStatic
    fun setIntegerIfSet(mediaFormat: MediaFormat, key: String?, value: Int) {
        // -1 marks an unset value and writes nothing; every other value, 0 and other negatives
        // included, is stored.
        if (value != -1) {
            mediaFormat.setInteger(key, value)
        }
    }

    @JvmStatic
    fun setCodecSpecificData(mediaFormat: MediaFormat, list: List<ByteArray>) {
        // Buffers go under csd-0, csd-1 and so on, in list order; an empty list stores nothing.
        // ByteBuffer.wrap shares each array rather than copying it, so later changes to an array
        // show through.
        for (i in list.indices) {
            mediaFormat.setByteBuffer("csd-$i", ByteBuffer.wrap(list[i]))
        }
    }

    // Adds the product of two block matrices into out, one block at a time.
    @JvmStatic
    fun multiplyBlocks(blockSize: Int, a: org.ejml.data.FSubmatrixD1, b: org.ejml.data.FSubmatrixD1, out: org.ejml.data.FSubmatrixD1) {
        // aColumns, a's whole column span, is used as the inner dimension of every block product,
        // so a's columns are expected to fit in one block.
        val aColumns = a.col1 - a.col0
        var aRowsDataIdx = a.row0
        while (aRowsDataIdx < a.row1) {
            val aRowsListEnd: Int = Math.min(blockSize, a.row1 - aRowsDataIdx)
            var bColumnsListStart = b.col0
            while (bColumnsListStart < b.col1) {
                val bColumnsListEnd: Int = Math.min(blockSize, b.col1 - bColumnsListStart)
                val outRowsListStart = (aRowsDataIdx - a.row0 + out.row0) * out.original.numCols
                // outRowsDataIdx comes from a_2.blockStartIndex with b's column offset, out.col0,
                // the block height and the output row start. It receives the partial product of
                // every column block of a.
                val outRowsDataIdx: Int = androidx.appcompat.view.menu.a_2.blockStartIndex(bColumnsListStart - b.col0, out.col0, aRowsListEnd, outRowsListStart)
                var aColumnsDataIdx = a.col0
                while (aColumnsDataIdx < a.col1) {
                    val aStorage = a.original
                    val aRowsListIdx: Int = aColumnsDataIdx * aRowsListEnd + aStorage.numCols * aRowsDataIdx
                    val bRow: Int = aColumnsDataIdx - a.col0 + b.row0
                    val bStorage = b.original
                    val bRowsListIdx: Int = bColumnsListStart * aColumns + bRow * bStorage.numCols
                    if (aRowsDataIdx == a.row0) {
                        val aValues = aStorage.data
                        val bValues = bStorage.data
                        val outValues = out.original.data
                        for (row in 0 until aRowsListEnd) {
                            for (col in 0 until bColumnsListEnd) {
                                // In the first block row the sum starts from the b element
                                // blockElementIndex picks for (row, col), with no a factor, while
                                // row < aColumns. It then adds only the terms with k < row, so a's
                                // entries on and above its diagonal are never read there.
                                var dotProduct = if (row < aColumns) {
                                    bValues[android.support.v4.media.SharedUtils.blockElementIndex(row, bColumnsListEnd, col, bRowsListIdx)]
                                } else {
                                    0.0f
                                }
                                val iMin = Math.min(row, aColumns)
                                for (k in 0 until iMin) {
                                    dotProduct = aValues[android.support.v4.media.SharedUtils.blockElementIndex(row, aColumns, k, aRowsListIdx)] * bValues[android.support.v4.media.SharedUtils.blockElementIndex(k, bColumnsListEnd, col, bRowsListIdx)] + dotProduct
                                }
                                val aValueIndex = android.support.v4.media.SharedUtils.blockElementIndex(row, bColumnsListEnd, col, outRowsDataIdx)
                                // Results are added to what out already holds, so a caller wanting
                                // a plain product must clear out first.
                                outValues[aValueIndex] = dotProduct + outValues[aValueIndex]
                            }
                        }
                    } else {
                        // Other block rows are handed to InnerMultiplication_FDRB.blockMultPlus with the
                        // same offsets and block sizes.
                        org.ejml.dense.block.InnerMultiplication_FDRB.blockMultPlus(aStorage.data, bStorage.data, out.original.data, aRowsListIdx, bRowsListIdx, outRowsDataIdx, aRowsListEnd, aColumns, bColumnsListEnd)
                    }
                    aColumnsDataIdx += blockSize
                }
                bColumnsListStart += blockSize
            }
            aRowsDataIdx += blockSize
        }
    }

    // Euclidean norm, scaled by the largest absolute element to avoid overflow.
    @JvmStatic
    fun computeScaledNorm(dv: org.ejml.data.DMatrixD1): Double {
        val maxAbs = AppUtils.maxAbs(dv)
        // An all-zero matrix returns 0 here, before any division by maxAbs.
        if (maxAbs == 0.0) {
            return 0.0
        }
        var resNorm = 0.0
        val numElements = dv.numElements
        for (i in 0 until numElements) {
            val tmp = dv.get(i) / maxAbs
            resNorm += tmp * tmp
        }
        // Example: elements 3 and 4 give maxAbs 4. The scaled squares sum to 0.5625 + 1 = 1.5625,
        // whose square root 1.25 times 4 gives 5.
        return sqrt(resNorm) * maxAbs
    }

    // Splits a "data:<type>;base64,<payload>" URI into its type and decoded bytes.
    @JvmStatic
    fun parseDataUri(uri: String): Pair<String, ByteArray>? {
        var result: Pair<String, ByteArray>? = null
        // Without a ';' the method returns null before any parsing.
        if (uri.indexOf(';') < 0) {
            return result
        }
        try {
            // The type runs from after the first ':' to the first ';'. With no ':', indexOf gives
            // -1, so the type starts at index 0.
            val type = uri.substring(uri.indexOf(':') + 1, uri.indexOf(';'))
            // With no ',', indexOf gives -1 and the whole string is handed to the decoder.
            val base64Data = uri.substring(uri.indexOf(',') + 1)
            // Flag 0 is Base64.DEFAULT.
            val decodedData = Base64.decode(base64Data, 0)
            result = Pair(type, decodedData)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    override fun track(id: Int, type: Int): com.google.android.exoplayer2.extractor.TrackOutput {
        // Returns a new DummyTrackOutput on every call. seekMap and endTracks have no effect.
        return com.google.android.exoplayer2.extractor.DummyTrackOutput()
    }

    override fun seekMap(value: com.google.android.exoplayer2.extractor.SeekMap) {
    }

    override fun endTracks() {
    }

    @JvmStatic
    fun toHexByte(value: Int): String {
        // Only the two lowest hex digits are kept and higher bits are dropped: 0x1AB gives "ab",
        // and -1 gives "ff". Character.forDigit yields lowercase letters.
        val hex = CharArray(2)
        var i = 0
        var newValue = value
        while (i < hex.size) {
            hex[hex.size - 1 - i] = Character.forDigit(newValue and 15, 16)
            newValue = newValue shr 4
            i++
        }
        return String(hex)
    }

    @JvmStatic
    fun toHexShort(value: Int): String {
        // Four zero-padded digits of the low 16 bits: 255 gives "00ff".
        val hex = CharArray(4)
        var i = 0
        var newValue = value
        while (i < hex.size) {
            hex[hex.size - 1 - i] = Character.forDigit(newValue and 15, 16)
            newValue = newValue shr 4
            i++
        }
        return String(hex)
    }

    // Four hex digits when the value fits in a char, eight otherwise.
    @JvmStatic
    fun toHexAuto(value: Int): String {
        // The round trip through Char holds only for 0 to 65535, which get four digits. Every
        // larger or negative value gets eight, so 70000 gives "00011170".
        return if (value == value.toChar().code) {
            toHexShort(value)
        } else {
            toHexInt(value)
        }
    }

    @JvmStatic
    fun toHexInt(value: Int): String {
        // Eight digits cover all 32 bits, and shr keeps the sign, so negatives print in two's
        // complement: -1 gives "ffffffff".
        val hex = CharArray(8)
        var i = 0
        var newValue = value
        while (i < hex.size) {
            hex[hex.size - 1 - i] = Character.forDigit(newValue and 15, 16)
            newValue = newValue shr 4
            i++
        }
        return String(hex)
    }

    @JvmStatic
    fun toHexLong(value: Long): String {
        val hex = CharArray(16)
        var i = 0
        var newValue = value
        while (i < hex.size) {
            // Each step uses only the low four bits of toInt(), and 16 steps cover all 64 bits.
            hex[hex.size - 1 - i] = Character.forDigit(newValue.toInt() and 15, 16)
            newValue = newValue shr 4
            i++
        }
        return String(hex)
    }

    @JvmStatic
    fun toSignedHex(value: Int): String {
        val hex = CharArray(9)
        var i = 0
        var newValue = value
        // Negatives are negated and their magnitude is printed after '-', so -255 gives
        // "-000000ff". Int.MIN_VALUE stays negative when negated, and its nibbles still print as
        // "-80000000".
        if (newValue < 0) {
            hex[0] = '-'
            newValue = -newValue
        } else {
            hex[0] = '+'
        }
        while (i < 8) {
            hex[8 - i] = Character.forDigit(newValue and 15, 16)
            newValue = newValue shr 4
            i++
        }
        return String(hex)
    }

    @JvmStatic
    fun toHexDigit(value: Int): String {
        // Only the lowest four bits count, so 26 gives "a".
        return String(charArrayOf(Character.forDigit(value and 15, 16)))
    }

    @JvmStatic
    fun setImageResourceFromId(view: ImageView, resId: Int) {
        view.setImageResource(resId)
    }

    @JvmStatic
    fun setTextFromResource(view: TextView, resId: Int) {
        view.setText(resId)
    }

    @JvmStatic
    fun notebookToContentValues(notebook: LinkedNotebookModel): ContentValues {
        // Only non-null fields are written; a null field leaves its key absent rather than storing
        // null.
        val values = ContentValues()
        notebook.guid?.let { values.put("guid", it) }
        notebook.usn?.let { values.put("usn", it) }
        notebook.shareName?.let { values.put("share_name", it) }
        notebook.userName?.let { values.put("user_name", it) }
        notebook.shardId?.let { values.put("shard_id", it) }
        notebook.shareKey?.let { values.put("share_key", it) }
        notebook.uri?.let { values.put("uri", it) }
        notebook.uploaded?.let { values.put("uploaded", it) }
        notebook.syncMode?.let { values.put("sync_mode", it) }
        notebook.notebookGuid?.let { values.put("notebook_guid", it) }
        notebook.notestoreUrl?.let { values.put("notestore_url", it) }
        notebook.webPrefixUrl?.let { values.put("web_prefix_url", it) }
        notebook.stack?.let { values.put("stack", it) }
        notebook.dirty?.let { values.put("dirty", it) }
        notebook.permissions?.let { values.put("permissions", it) }
        // A businessId of 0 is left out, just like a null one.
        notebook.businessId?.let { if (it != 0) values.put("business_id", it) }
        // subscription_settings is always written, taken from the FilterMode's value.
        values.put("subscription_settings", notebook.subscriptionSettings.value)
        notebook.areSubscriptionSettingsDirty?.let { values.put("are_subscription_settings_dirty", it) }
        notebook.shareId?.let { values.put("share_id", it) }
        notebook.userId?.let { values.put("user_id", it) }
        notebook.needsCatchUp?.let { values.put("needs_catch_up", it) }
        notebook.noteCount?.let { values.put("note_count", it) }
        notebook.nbOrder?.let { values.put("nb_order", it) }
        notebook.linkedUpdateCount?.let { values.put("linked_update_count", it) }
        notebook.contact?.let { values.put("contact", it) }
        notebook.userLastUpdated?.let { values.put("user_last_updated", it) }
        notebook.publishedToBusiness?.let { values.put("published_to_business", it) }
        notebook.shareNameDirty?.let { values.put("share_name_dirty", it) }
        notebook.stackDirty?.let { values.put("stack_dirty", it) }
        notebook.downloaded?.let { values.put("downloaded", it) }
        notebook.nameStringGroup?.let { values.put("name_string_group", it) }
        notebook.nameNumVal?.let { values.put("name_num_val", it) }
        notebook.stackStringGroup?.let { values.put("stack_string_group", it) }
        notebook.stackNumVal?.let { values.put("stack_num_val", it) }
        notebook.remoteSource?.let { values.put("remote_source", it) }
        notebook.notebookUsn?.let { values.put("notebook_usn", it) }
        notebook.serviceCreated?.let { values.put("service_created", it) }
        notebook.serviceUpdated?.let { values.put("service_updated", it) }
        return values
    }

    /**
     * Separator placed between the class name and the qualifier value in buildClassKey keys.
     */
    private const val AT_KEY_SUFFIX = "::"
}
