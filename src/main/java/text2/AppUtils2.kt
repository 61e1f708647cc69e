/*
 * Gathers unrelated static helpers in three groups. The first covers analytics and logging
 * wrappers, file-extension matching, locale, pixel and colour conversion, and list-position
 * lookups over message groups. The second is a set of dense and block-matrix routines built on
 * EJML types: norms, Householder-style reflector scaling and application, block products and
 * triangular solves. The third builds a bit-packed GF(2^m) table with Bouncy Castle types. Some
 * helpers call others: applyDiagonalUpdate uses blockDotProduct, getViewType uses getItem,
 * isOtherFileExtension uses the four extension matchers, and getCanceledResult uses formatResult;
 * the only mutable shared state is pendingText.
 */
package text2

import com.evernote.client.AbstractAccount
import com.evernote.client.AccountComponent
import android.content.Context
import android.content.res.Resources
import android.text.style.URLSpan
import android.view.WindowManager
import com.evernote.client.tracker.Tracker
import com.evernote.messaging.ThreadItem
import com.evernote.messaging.notesoverview.MessageGroup
import com.evernote.note.composer.richtext.GreenURLSpan
import com.evernote.ui.long_image.watermark.WatermarkHolder
import com.obnevio.eldaren.R
import common.UtilityType
import component.ComponentRegistry
import app.common.Either
import org.bouncycastle.pqc.math.linearalgebra.GF2mField as BinaryField
import org.bouncycastle.pqc.math.linearalgebra.GF2Matrix as BinaryMatrix
import org.bouncycastle.pqc.math.linearalgebra.PolynomialGF2mSmallM as FieldPolynomial
import kernels.LargeKernel
import kernels.SmallKernel
import kotlin.math.sqrt
import java.util.Locale
import logging.Logger2
import org.ejml.data.DMatrixRBlock as BlockMatrix
import org.ejml.data.FMatrixD1 as FloatMatrix
import org.ejml.data.DMatrixRMaj as RowMajorMatrix
import org.ejml.data.DSubmatrixD1 as SubMatrix
import org.ejml.dense.row.CommonOps_FDRM as FloatMatrixOps
import model.ItemKind
import options.DefaultOptions
import strategies.KernelStrategy
import strategies.SimpleStrategy
import strategy.Options
import strategy.Strategy

class AppUtils2 : UtilityType {

    companion object {
        /**
         * Process-wide mutable slot with no synchronisation, so any thread can read or overwrite
         * it between calls.
         */
        @JvmField
        var pendingText: String? = null

        /**
         * Attribute set for reading styled attributes; a TypedArray obtained with this array is
         * indexed in this exact order, so reordering entries shifts every index a reader uses.
         */
        @JvmField
        val lottieAttrs = intArrayOf(
                R.attr.lottie_autoPlay,
                R.attr.lottie_colorFilter,
                R.attr.lottie_enableMergePathsForKitKatAndAbove,
                R.attr.lottie_fileName,
                R.attr.lottie_imageAssetsFolder,
                R.attr.lottie_loop,
                R.attr.lottie_progress,
                R.attr.lottie_rawRes,
                R.attr.lottie_repeatCount,
                R.attr.lottie_repeatMode,
                R.attr.lottie_scale,
                R.attr.lottie_url
        )

        /**
         * Same rule as the other attribute arrays: the entry order fixes the TypedArray indexes.
         */
        @JvmField
        val imageViewAttrs = intArrayOf(
                R.attr.circleCrop,
                R.attr.imageAspectRatio,
                R.attr.imageAspectRatioAdjust
        )

        /**
         * Same rule as the other attribute arrays: the entry order fixes the TypedArray indexes.
         */
        @JvmField
        val signInButtonAttrs = intArrayOf(
                R.attr.buttonSize,
                R.attr.colorScheme,
                R.attr.scopeUris
        )

        @JvmStatic
        fun trackKnowledgeAtlasEvent(category: String?, action: String?, userId: String) {
            // The user id always travels in an extra parameter map under "user_id", while the
            // event category is the fixed string and the caller's category becomes the action
            // slot.
            val params = HashMap<String, String>()
            params["user_id"] = userId
            Tracker.trackEvent("knowledge_atlas", category, action, null, params)
        }

        @JvmStatic
        fun containsNonFinite(matrix: FloatMatrix): Boolean {
            // Scans the flat element array and stops at the first NaN or infinity; an empty matrix
            // returns false.
            val numElements = matrix.numElements
            for (index in 0 until numElements) {
                val value = matrix[index]
                if (value.isNaN() || value.isInfinite()) {
                    return true
                }
            }
            return false
        }

        /**
         * Dot product of two columns of a block sub-matrix, treating the first column as a
         * reflector with an implicit leading one.
         */
        @JvmStatic
        fun blockDotProduct(blockLength: Int, a: SubMatrix, zrA: Int, colEndA: Int, zcA: Int, colEndB: Int): Double {
            // Block layout: each block of height h starting at block row br and block column c
            // begins at h*c + numCols*br, and its rows are stored contiguously with the block
            // width as stride. colEndA and colEndB are those strides.
            val localDataA = a.original.data
            val col0 = a.col0
            // zrA and zcA pick columns inside the sub-matrix; the offset within a block is col %
            // blockLength, and the block's first column is col0 + col - offset.
            val offsetColA = zrA % blockLength
            val blockColA = col0 + zrA - offsetColA
            val offsetColB = zcA % blockLength
            val blockColB = col0 + zcA - offsetColB
            var sum = 0.0
            var br = a.row0
            while (br < a.row1) {
                val heightSub = Math.min(blockLength, a.row1 - br)

                val zbr = a.original.numCols * br
                var indexA = heightSub * blockColA + zbr + offsetColA
                var indexB = heightSub * blockColB + zbr + offsetColB

                // In the first block row, rows above offsetColA are skipped, and row offsetColA of
                // the second column is taken alone, as if multiplied by one. The loop then
                // multiplies from the next row down.
                if (br == a.row0) {
                    var offsetA = (offsetColA + 1) * colEndA + indexA
                    var offsetB = colEndB * offsetColA + indexB
                    sum = localDataA[offsetB]
                    offsetB += colEndB
                    val endA = (heightSub - offsetColA - 1) * colEndA + offsetA
                    while (offsetA != endA) {
                        sum += localDataA[offsetA] * localDataA[offsetB]
                        offsetA += colEndA
                        offsetB += colEndB
                    }
                } else {
                    // Later block rows contribute a full dot product over all heightSub rows.
                    val endA = heightSub * colEndA + indexA
                    while (indexA != endA) {
                        sum += localDataA[indexA] * localDataA[indexB]
                        indexA += colEndA
                        indexB += colEndB
                    }
                }
                br += blockLength
            }
            return sum
        }

        @JvmStatic
        fun sumBlockProducts(blockLength: Int, u: SubMatrix, reflectorStart: Int, b: SubMatrix, column: Int, j: Int): Double {
            // Returns b(column, row) plus the dot product from row + 1 onward, so element `row` is
            // again counted with a weight of one. When the row falls outside b's columns the
            // result is 0.
            val row = reflectorStart + j
            if (row + b.col0 < b.col1) {
                return b.get(column, row) +
                        org.ejml.dense.block.VectorOps_DDRB.dot_row(
                                blockLength, u, reflectorStart, b, column,
                                row + 1,
                                u.col1 - u.col0)
            } else {
                return 0.0
            }
        }

        @JvmStatic
        fun isArchiveExtension(extension: String?): Boolean {
            // Case-insensitive match against every file-type name. A null extension matches only a
            // null name, because of the String?.equals contract.
            ConstantUtils.fileTypeValues().forEach {
                if (extension.equals(ConstantUtils.fileTypeName(it), true)) {
                    return true
                }
            }
            return false
        }

        @JvmStatic
        fun isAudioExtension(extension: String?): Boolean {
            // Same matching rule as isArchiveExtension, over the audio format names.
            AppUtils.audioFormatValues().forEach {
                if (extension.equals(AppUtils.audioFormatName(it), true)) {
                    return true
                }
            }
            return false
        }

        @JvmStatic
        fun isOtherFileExtension(fileExtension: String): Boolean {
            // True only when none of the four matchers accepts the extension, so an unknown or
            // empty extension counts as "other".
            return !isImageExtension(fileExtension)
                    && !isAudioExtension(fileExtension)
                    && !isArchiveExtension(fileExtension)
                    && !isVideoExtension(fileExtension)
        }

        @JvmStatic
        fun isImageExtension(extension: String?): Boolean {
            // Same matching rule as isArchiveExtension, over the image type names.
            LogFormat.getImageTypes().forEach {
                if (extension.equals(LogFormat.imageExtensionName(it), true)) {
                    return true
                }
            }
            return false
        }

        @JvmStatic
        fun isVideoExtension(extension: String?): Boolean {
            // Same matching rule as isArchiveExtension, over the video container names.
            LayoutUtils.videoContainerValues().forEach {
                if (extension.equals(LayoutUtils.videoContainerName(it), true)) {
                    return true
                }
            }
            return false
        }

        /** The red, green and blue channels of a colour int. */
        @JvmStatic
        fun colorToRgb(color: Int): IntArray = intArrayOf(color shr 16 and 0xFF, color shr 8 and 0xFF, color and 0xFF)

        @JvmStatic
        fun logDebug(msg: String) {
            // The message string is built only when level 4 is loggable, and it always carries the
            // fixed editor prefix.
            if (Logger2.isLoggable(4, null)) {
                Logger2.log(4, null, null, "【ELDAREN】【EldarenEditor】 $msg")
            }
        }

        @JvmStatic
        fun logError(msg: String, tr: Throwable?) {
            // Same as logDebug but at level 5, and the throwable is passed through.
            if (Logger2.isLoggable(5, null)) {
                Logger2.log(5, null, tr, "【ELDAREN】【EldarenEditor】 $msg")
            }
        }

        @JvmStatic
        fun blockMultiplyAdd(blockLength: Int, a: SubMatrix, b: SubMatrix, c: SubMatrix) {
            // Adds a*b into c block by block. widthA is the full width of a, so the inner step by
            // blockLength over a's columns reuses it as the width of each block of a.
            val widthA = a.col1 - a.col0

            var row = a.row0
            while (row < a.row1) {
                val heightC = Math.min(blockLength, a.row1 - row)

                var col = b.col0
                while (col < b.col1) {
                    val widthC = Math.min(blockLength, b.col1 - col)
                    // c's block start uses the current block height heightC, so c must share a's
                    // row blocking.
                    val indexC = (col - b.col0 + c.col0) * heightC + (row - a.row0 + c.row0) * c.original.numCols

                    var i = a.col0
                    while (i < a.col1) {
                        val matrixA = a.original
                        val indexA = i * heightC + matrixA.numCols * row
                        val matrixB = b.original
                        val indexBStart = col * widthA + (i - a.col0 + b.row0) * matrixB.numCols

                        // In the first block row, a is used as unit lower triangular. Each term
                        // starts from b's row i1 (the implicit diagonal one) and adds
                        // a(i1,k)*b(k,j) only for k below i1, so a's diagonal and upper part are
                        // never read.
                        if (row == a.row0) {
                            val dataA = matrixA.data
                            val dataB = matrixB.data
                            val dataC = c.original.data
                            for (i1 in 0 until heightC) {
                                for (j in 0 until widthC) {
                                    var dotProdA = if (i1 < widthA)
                                        dataB[i1 * widthC + j + indexBStart]
                                    else
                                        0.0
                                    val j_heightA = Math.min(i1, widthA)
                                    for (k in 0 until j_heightA) {
                                        dotProdA = dataA[i1 * widthA + k + indexA] * dataB[k * widthC + j + indexBStart] + dotProdA
                                    }
                                    dataC[i1 * widthC + j + indexC] += dotProdA
                                }
                            }
                        } else {
                            // Every other block row is a full block product added into c.
                            org.ejml.dense.block.InnerMultiplication_DDRB.blockMultPlus(matrixA.data, matrixB.data, c.original.data, indexA,
                                    indexBStart, indexC, heightC, widthA, widthC)
                        }
                        i += blockLength
                    }
                    col += blockLength
                }
                row += blockLength
            }
        }

        @Suppress("UNCHECKED_CAST")
        @JvmStatic
        fun <T : Enum<T>> T.nextEnumConstant(step: Int = 1): T {
            // Wraps around modulo the number of constants. For example, the last constant with
            // step 1 returns the first.
            val list = this.javaClass.enumConstants
            return list[(this.ordinal + step) % list.size] as T
        }

        @JvmStatic
        fun incrementCopySuffix(src: String): String {
            // Matches only a parenthesised number at the very end. "Report (2)" becomes "Report
            // (3)", and "Report" becomes "Report (1)".
            val regex = Regex("""\((\d+)\)$""", RegexOption.IGNORE_CASE)
            val matchResult = regex.find(src)
            if (matchResult != null && matchResult.groupValues.size == 2) {
                try {
                    val tmpKey = matchResult.groupValues[1]
                    return regex.replace(src, "(${tmpKey.toInt() + 1})")
                } catch (e: Throwable) {
                    Logger2.log(6, null, e, null)
                    return "$src (1)"
                }
            }

            return "$src (1)"
        }

        @JvmStatic
        fun norm(u: FloatMatrix): Float {
            // Dividing by the largest magnitude keeps the squares from overflowing. For [3, 4]:
            // max 4, squares 0.5625 + 1 = 1.5625, sqrt 1.25, times 4 gives 5. An all-zero vector
            // returns 0 before any division.
            val max = FloatMatrixOps.elementMaxAbs(u)
            var sum = 0f
            if (max == 0f) {
                return 0f
            }
            val length = u.numElements
            for (i in 0 until length) {
                val t = u[i] / max
                sum += t * t
            }
            return max * sqrt(sum)
        }

        @JvmStatic
        fun reflectRows(m: RowMajorMatrix, u_inv: DoubleArray, max: Double, startRow: Int, startCol: Int, endCol: Int) {
            // Applies the reflector from the right to each row from startRow down: row -= max *
            // (row·u) * u over columns [startCol, endCol). Here max acts as the reflector's scale
            // factor.
            for (row in startRow until m.numRows) {
                var rowStart = m.numCols * row + startCol
                var dot = 0.0
                var index = rowStart
                for (i in startCol until endCol) {
                    dot += m.data[index] * u_inv[i]
                    index++
                }
                dot = -max * dot
                for (i in startCol until endCol) {
                    m.data[rowStart] = u_inv[i] * dot + m.data[rowStart]
                    rowStart++
                }
            }
        }

        @JvmStatic
        fun reflectColumns(m: RowMajorMatrix, u_inv: DoubleArray, max: Double, startRow: Int, startCol: Int, endCol: Int,
                           tmp: DoubleArray) {
            // Applies the reflector from the left. tmp[j] collects the sum of u[i]*m(i,j) over
            // rows i in [startCol, endCol), and then each of those rows loses max*tmp[j]*u[i].
            // Despite its name, startRow bounds the columns j here, and tmp needs at least numCols
            // entries.
            val h0 = u_inv[startCol]
            for (j in startRow until m.numCols) {
                tmp[j] = h0 * m.data[m.numCols * startCol + j]
            }
            for (i in startCol + 1 until endCol) {
                var indexRow = m.numCols * i + startRow
                val h = u_inv[i]
                for (j in startRow until m.numCols) {
                    tmp[j] = m.data[indexRow] * h + tmp[j]
                    indexRow++
                }
            }

            for (j in startRow until m.numCols) {
                tmp[j] *= max
            }
            for (i in startCol until endCol) {
                val h = u_inv[i]
                var indexRow = m.numCols * i + startRow
                for (j in startRow until m.numCols) {
                    m.data[indexRow] -= tmp[j] * h
                    indexRow++
                }
            }
        }

        @JvmStatic
        fun Locale.simplifiedEvernoteLocale(): String {
            return when {
                // Portuguese keeps "pt_BR" only for Brazil; every other Portuguese locale becomes
                // "pt_PT".
                language == "pt" -> {
                    if (country == "BR")
                        "${language}_$country"
                    else
                        "${language}_PT"
                }
                // Norwegian Bokmål collapses to "no", and any locale with country XA keeps its
                // full toString form.
                language == "nb" -> "no"
                country == "XA" -> toString()
                else -> {
                    // Chinese resolves to exactly two forms. A script of "hant" gives the
                    // traditional locale string and any other script gives the simplified one.
                    // With no script, only an exact simplified-Chinese locale stays simplified, so
                    // zh_HK falls to traditional. Any other language is cut to the bare language
                    // code, so fr_CA becomes "fr".
                    when (this.language) {
                        Locale.CHINESE.language -> {
                            if (script.isNotEmpty()) {
                                if (this.script.equals("hant", ignoreCase = true))
                                    Locale.TRADITIONAL_CHINESE.toString()
                                else
                                    Locale.SIMPLIFIED_CHINESE.toString()
                            } else {
                                if (this == Locale.SIMPLIFIED_CHINESE)
                                    Locale.SIMPLIFIED_CHINESE.toString()
                                else
                                    Locale.TRADITIONAL_CHINESE.toString()
                            }
                        }
                        else -> this.language
                    }
                }
            }
        }

        @JvmStatic
        fun solveLowerTriangular(L: FloatArray, B: FloatArray, m: Int, n: Int, rowStrideL: Int, colStrideL: Int, rowStrideB: Int) {
            // Forward substitution done in place, one column j of B at a time: each row i
            // subtracts the already-solved rows above it and divides by L's diagonal. colStrideL
            // and rowStrideB act as start offsets into L and B. A zero diagonal gives an infinite
            // or NaN value rather than an exception.
            for (j in 0 until n) {
                for (i in 0 until m) {
                    val indexB = i * n + rowStrideB + j
                    var dotprod = B[indexB]
                    for (k in 0 until i) {
                        dotprod -= L[i * rowStrideL + colStrideL + k] * B[k * n + rowStrideB + j]
                    }
                    B[indexB] = dotprod / L[i * rowStrideL + colStrideL + i]
                }
            }
        }

        @JvmStatic
        fun createOptions(programmaticAuthDestination: Boolean, showToast: Boolean, deleteCookies: Boolean): Options {
            // The arguments are reordered: deleteCookies goes first, and the fourth option is
            // always false.
            return DefaultOptions(deleteCookies, programmaticAuthDestination, showToast, false)
        }

        @JvmStatic
        fun getCanceledResult(): String {
            // The CANCELED code goes through fromCode, and the status found there supplies both
            // the code and the memo; the result part is always empty.
            val resultStatus = ResultStatus.fromCode(ResultStatus.CANCELED.code);
            return formatResult(resultStatus.code, resultStatus.memo, "");
        }

        @JvmStatic
        fun formatResult(resultStatus: Int, memo: String?, result: String?): String {
            // For example, status 1, memo "m" and result "" give
            // "resultStatus={1};memo={m};result={}". A null memo or result is written as the text
            // "null".
            val sb = StringBuilder()
            sb.append("resultStatus={").append(resultStatus)
            sb.append("};memo={").append(memo)
            sb.append("};result={").append(result)
            sb.append("}")
            return sb.toString()
        }

        @JvmStatic
        fun trackBidiNoteEvent(action: String?, label: String?, userId: String) {

            // Same shape as trackKnowledgeAtlasEvent, with its own fixed category and the user id
            // under "user_id".
            val params = HashMap<String, String>()
            params["user_id"] = userId
            Tracker.trackEvent("bidi_note", action, label, null, params)
        }

        /** [action] of [category], with [label] (such as the account type). */
        @JvmStatic
        fun trackEvent(category: String?, action: String?, label: String?) {
            Tracker.trackEvent(category, action, label)
        }

        /** A view shown: [action] of [category], with [label]. */
        @JvmStatic
        fun trackBiView(category: String?, action: String?, label: String?) = trackEvent(category, action, label)

        @JvmStatic
        fun trackBidiEvent(category: String?, action: String?, userId: String) {

            // Same shape as trackKnowledgeAtlasEvent, with its own fixed category and the user id
            // under "user_id".
            val params = HashMap<String, String>()
            params["user_id"] = userId
            Tracker.trackEvent("bidi", category, action, null, params)
        }

        @JvmStatic
        fun householderScale(startIndex: Int, endIndex: Int, u: DoubleArray, max: Double): Double {
            // Divides u[startIndex until endIndex] by max in place and returns the norm of the
            // scaled slice. The norm takes the sign of the scaled first element, so [-3, 4] with
            // max 4 returns -1.25.
            var sum = 0.0
            for (index in startIndex until endIndex) {
                val u_i = u[index] / max
                u[index] = u_i
                sum += u_i * u_i
            }
            return if (u[startIndex] < 0) -sqrt(sum) else sqrt(sum)
        }

        @JvmStatic
        fun householderScaleAt(startAt: Int, endIndex: Int, u: DoubleArray, offset: Int, max: Double): Double {
            // Same as householderScale, but every index is shifted by offset, and the sign comes
            // from u[offset + startAt].
            var sum = 0.0
            for (index in startAt until endIndex) {
                val index2 = offset + index
                val u_i = u[index2] / max
                u[index2] = u_i
                sum += u_i * u_i
            }
            return if (u[offset + startAt] < 0) -sqrt(sum) else sqrt(sum)
        }

        @JvmStatic
        fun applyDiagonalUpdate(
                blockLength: Int,
                rowA: SubMatrix,
                B: SubMatrix,
                u_m: DoubleArray,
                gammas: DoubleArray,
                gammaInit: Int
        ) {

            // Fills B column by column from reflectors stored in rowA and one scale per column in
            // gammas, starting at gammaInit. Both sub-matrices are walked with the same block
            // strides, so they must share row blocking and block width.
            val blockWidthB = B.col1 - B.col0
            var gamma_index = gammaInit + 1
            val gamma = gammas[gammaInit]
            val dataB = B.original.data
            val dataA0 = rowA.original.data

            var row = B.row0
            while (row < B.row1) {
                val heightB = Math.min(blockLength, B.row1 - row)

                var indexB = B.col0 * heightB + B.original.numCols * row

                var indexA0 = rowA.col0 * heightB + rowA.original.numCols * row
                // Column 0 is -gamma times the first reflector. Its top entry is the implicit one,
                // so it becomes just -gamma.
                if (row == B.row0) {
                    // diagonal block.
                    dataB[indexB] = -gamma

                    indexB += blockWidthB
                    indexA0 += blockWidthB
                    for (i in 1 until heightB) {
                        dataB[indexB] = dataA0[indexA0] * -gamma
                        indexB += blockWidthB
                        indexA0 += blockWidthB
                    }
                } else {
                    for (i in 0 until heightB) {
                        dataB[indexB] = -gamma * dataA0[indexA0]
                        indexB += blockWidthB
                        indexA0 += blockWidthB
                    }
                }

                row += blockLength
            }

            // the diagonal block is done, now compute the main matrix
            var k = 1
            // Every later column k reads the columns of B already filled, so the columns must be
            // built in increasing k.
            val minimum_length = Math.min(blockWidthB, B.row1 - B.row0)
            while (k < minimum_length) {
                val u_inner = rowA.col1 - rowA.col0
                for (j in 0 until k) {
                    // u_m[j] is the product of reflector k with reflector j, taken from
                    // blockDotProduct, which applies the implicit leading one.
                    u_m[j] = blockDotProduct(blockLength, rowA, k, u_inner, j, u_inner)
                }
                val gamma2_2 = gammas[gamma_index++]
                val blockWidthA = rowA.col1 - rowA.col0
                val numColsB = B.original.numCols
                val dataA = rowA.original.data
                val gamma2 = -gamma2_2
                var rowInner = rowA.row0
                while (rowInner < rowA.row1) {
                    val heightA = Math.min(blockLength, rowA.row1 - rowInner)
                    var indexRowB = B.col0 * heightA + rowInner * numColsB
                    var indexB = indexRowB + k
                    var indexA = rowA.col0 * heightA + rowA.original.numCols * rowInner + k

                    // In the first block row, rows above k hold no reflector entry, so they get
                    // only the B·u_m term. Row k adds the implicit one, and rows below add the
                    // stored reflector value. All of them are scaled by -gamma_k.
                    if (rowInner == rowA.row0) {
                        for (i in 0 until heightA) {
                            var dot = 0.0
                            for (j in 0 until k) {
                                dot = dataB[indexRowB + j] * u_m[j] + dot
                            }
                            if (i < k) {
                                dataB[indexB] = dot * gamma2
                            } else if (i == k) {
                                // diagonal element
                                dataB[indexB] = (dot + 1.0) * gamma2
                            } else {
                                dataB[indexB] = (dataA[indexA] + dot) * gamma2
                            }
                            indexB += blockWidthA
                            indexRowB += blockWidthA
                            indexA += blockWidthA
                        }
                    } else {
                        // Lower block rows always take the stored reflector value plus the B·u_m
                        // term.
                        val endB = heightA * blockWidthA + indexB
                        while (indexB != endB) {
                            var dot = 0.0
                            for (j in 0 until k) {
                                dot = dataB[indexRowB + j] * u_m[j] + dot
                            }
                            dataB[indexB] = (dataA[indexA] + dot) * gamma2
                            indexB += blockWidthA
                            indexRowB += blockWidthA
                            indexA += blockWidthA
                        }
                    }
                    rowInner += blockLength
                }
                k++
            }
        }

        @JvmStatic
        fun copyBlockMatrix(src: BlockMatrix, dst: RowMajorMatrix?): RowMajorMatrix {
            val output: RowMajorMatrix
            if (dst != null) {
                // A supplied destination must match the source size exactly; with no destination,
                // a new one is allocated.
                if (dst.numRows != src.numRows || dst.numCols != src.numCols) {
                    throw IllegalArgumentException("Must be the same size.")
                }
                output = dst
            } else {
                output = RowMajorMatrix(src.numRows, src.numCols)
            }

            var row = 0
            while (row < src.numRows) {
                val heightA = Math.min(src.blockLength, src.numRows - row)

                var col = 0
                while (col < src.numCols) {
                    val widthA = Math.min(src.blockLength, src.numCols - col)

                    // Each block's rows are contiguous with width widthA. For blockLength 2 on a
                    // 3x3 source, the block at row 2, column 0 has height 1 and width 2 and starts
                    // at 3*2 = 6.
                    var indexSrc = heightA * col + src.numCols * row
                    var indexDst = output.numCols * row + col
                    for (i in 0 until heightA) {
                        System.arraycopy(src.data, indexSrc, output.data, indexDst, widthA)
                        indexSrc += widthA
                        indexDst += output.numCols
                    }
                    col += src.blockLength
                }
                row += src.blockLength
            }

            return output
        }

        @JvmStatic
        fun maxAbsValue(array: DoubleArray, offset: Int, length: Int): Double {
            // Starts at -1, so an empty range returns -1 instead of 0.
            var output = -1.0
            for (i in offset until offset + length) {
                val value = if (array[i] < 0) -array[i] else array[i]
                if (value > output)
                    output = value
            }
            return output
        }

        @JvmStatic
        fun buildLookupTables(
                field: BinaryField,
                polynomial: FieldPolynomial
        ): BinaryMatrix {
            // fieldSize is 2^m; for example, m = 4 gives 16 columns, one per field element.
            val m = field.degree
            val fieldSize = 1 shl m
            val t = polynomial.degree

            val matrices = Array(t, { IntArray(fieldSize) })
            val mCRVs = Array(t, { IntArray(fieldSize) })

            for (i in 0 until fieldSize) {
                // Row 0 is 1/g(j) for each element j, and each later row multiplies by j again,
                // giving j^i / g(j). A zero g(j) passes straight to the field's inverse.
                mCRVs[0][i] = field.inverse(polynomial.evaluateAt(i))
            }
            for (i in 1 until t) {
                for (j in 0 until fieldSize) {
                    mCRVs[i][j] = field.mult(mCRVs[i - 1][j], j)
                }
            }

            for (i in 0 until t) {
                for (j in 0 until fieldSize) {
                    // Entry (i, j) adds, by XOR (addition in characteristic 2), the products of
                    // row k with coefficient t + k - i for k from 0 to i.
                    for (k in 0..i) {
                        matrices[i][j] = field.mult(mCRVs[k][j], polynomial.getCoefficient(t + k - i)) xor
                                matrices[i][j]
                    }
                }
            }

            // bit-packed transpose: each row holds one bit of the entries, 32 columns per int
            val matricesTransposed = Array(t * m, { IntArray((fieldSize + 31) ushr 5) })

            for (j in 0 until fieldSize) {
                val jOver32 = j ushr 5
                val jMod32 = 1 shl (j and 0x1f)
                for (i in 0 until t) {
                    val bits = matrices[i][j]
                    for (l in 0 until m) {
                        if ((bits ushr l) and 0x1 != 0) {
                            // Bit l of entry (i, j) lands in row (i+1)*m - l - 1, so the highest
                            // bit of each entry comes first. Column j sits at bit j mod 32 of word
                            // j / 32.
                            val rowL = (i + 1) * m - l - 1
                            matricesTransposed[rowL][jOver32] = matricesTransposed[rowL][jOver32] xor jMod32
                        }
                    }
                }
            }

            return BinaryMatrix(fieldSize, matricesTransposed)
        }

        @JvmStatic
        fun createUrlSpan(rawUrl: String?): URLSpan {
            // The prefix check ignores case. A null URL or any other scheme gets a plain URLSpan.
            return if (rawUrl != null && rawUrl.lowercase().startsWith("evernote:///".lowercase())) {
                GreenURLSpan(rawUrl)
            } else {
                URLSpan(rawUrl)
            }
        }

        @JvmStatic
        suspend fun delay(timeMillis: Long) {
            // Zero or negative times return without suspending.
            if (timeMillis <= 0) return // don't delay
            // kotlinx.coroutines.delay schedules on the context's Delay, else on its default one.
            kotlinx.coroutines.delay(timeMillis)
        }

        @JvmStatic
        fun dpToPx(context: Context, dp: Float): Int {
            val resources = context.resources
            val metrics = resources.displayMetrics
            // The + 0.5 rounds to nearest before truncation. For example, 10 dp at density 2.75
            // gives 27.5 + 0.5, which is 28 px.
            val px = dp * metrics.density + 0.5f
            return px.toInt()
        }

        @JvmStatic
        fun systemDpToPx(dp: Float): Int {
            // Uses the system resources, so the density is the device default and ignores any
            // context-level configuration.
            val resources = Resources.getSystem()
            val metrics = resources.displayMetrics
            val px = dp * metrics.density + 0.5f
            return px.toInt()
        }

        @JvmStatic
        fun createStrategy(
                qrOffset: Int, isPlus: Boolean, isSimple: Boolean): Strategy {
            if (!isSimple) {
                // Only when isSimple is false does qrOffset matter: below 1800 it picks
                // SmallKernel, otherwise LargeKernel.
                val kernel = if (qrOffset < 1800) SmallKernel() else LargeKernel()
                return KernelStrategy(kernel, isPlus)
            } else {
                return SimpleStrategy(isPlus)
            }
        }

        @JvmStatic
        fun <T> getAccountValue(
                accountCache: ComponentRegistry,
                context: Context, account: AbstractAccount): T? {
            // The cast is unchecked because of erasure, so a wrong T fails only where the caller
            // uses the value. An account missing from the map returns null.
            @Suppress("UNCHECKED_CAST")
            val map = accountCache.component(context, AccountComponent::class.java).store().byAccount() as Map<AbstractAccount, T>
            return map[account]
        }

        @JvmStatic
        fun gcd(m: Int, n: Int): Int {
            // Euclid's algorithm by recursion: gcd(12, 18) goes to gcd(18, 12), then gcd(12, 6),
            // which returns 6. An n of 0 throws ArithmeticException.
            val r = m % n
            return if (r == 0) {
                n
            } else {
                gcd(n, r)
            }
        }

        @JvmStatic
        fun List<MessageGroup>.getGroupTitle(position: Int): String? {
            var pos = position
            if (pos < 0) {
                return null
            }
            // Walks groups, subtracting each count. With counts 3 and 5, position 4 becomes 1
            // inside the second group and returns its title. Negative or past-the-end positions
            // return null.
            this.forEach {
                if (pos < it.count) {
                    return it.title
                }
                pos -= it.count
            }
            return null
        }

        @JvmStatic
        fun getWatermarkId(watermark: WatermarkHolder?): Int {
            // Returns 0 when the holder, its vip or the id is null.
            return watermark?.vip?.id ?: 0
        }

        /**
         * Position 0 of each group is its header, so it maps to no item.
         */
        @JvmStatic
        fun List<MessageGroup>.getItem(position: Int): ThreadItem? {
            var pos = position
            if (pos < 0) {
                return null
            }
            // Each group's count includes its header. With counts 3 and 5: position 2 gives the
            // first group's items[1], position 3 reduces to 0 and returns null as the second
            // header, and position 4 gives the second group's items[0].
            this.forEach {
                when {
                    pos == 0 -> return null
                    pos < it.count -> return it.items[pos - 1]
                    else -> pos -= it.count
                }
            }
            return null
        }

        @JvmStatic
        fun <T : Any, U : Any> getValueOrNull(it: Either<T?, U?>, defaultValue: U?): U? {
            // A Left always gives null and a Right gives its value; defaultValue is not read.
            return when (it) {
                is Either.Left -> {
                    null
                }
                is Either.Right -> {
                    it.value
                }
            }
        }

        @JvmStatic
        fun List<MessageGroup>.getViewType(position: Int): Int {
            // A header or an out-of-range position gives 1, a note gives 2 and a notebook gives 3.
            val item = this.getItem(position)
            return if (item != null) {
                when (item.kind) {
                    ItemKind.NOTE -> 2
                    ItemKind.NOTEBOOK -> 3
                }
            } else {
                1
            }
        }

        @JvmStatic
        fun getWindowManager(context: Context): WindowManager {
            return context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        }

        @JvmStatic
        fun splitRgb(color: Int): IntArray {
            // Same split as colorToRgb, with alpha dropped.
            val ret = IntArray(3)
            ret[0] = (color shr 16) and 0xff
            ret[1] = (color shr 8) and 0xff
            ret[2] = color and 0xff
            return ret
        }

        @JvmStatic
        fun appendJsonMap(builder: StringBuilder, map: HashMap<String, String?>) {
            builder.append("{")
            var prefix = false
            // Keys follow HashMap iteration order, so the output order is not fixed. Keys and
            // values are written as-is between quotes, a null value becomes bare null, and an
            // empty map gives {}. For example, a to "1" and b to null gives {"a":"1","b":null}.
            for (key in map.keys) {
                if (prefix) {
                    builder.append(",")
                } else {
                    prefix = true
                }
                val value = map[key]
                builder.append("\"")
                        .append(key)
                        .append("\":")

                if (value == null) {
                    builder.append("null")
                    continue
                }

                builder
                        .append("\"")
                        .append(value)
                        .append("\"")
            }

            builder.append("}")

        }

        /**
         * Writes the 4 bytes of `value` in little-endian order to `dst` starting at `offset`.
         */
        @JvmStatic
        fun writeIntLe(value: Int, dst: ByteArray, offset: Int) {
            var off = offset
            // Lowest byte first: 0x04030201 becomes 01 02 03 04. dst needs room through offset +
            // 3.
            dst[off++] = value.toByte()
            dst[off++] = (value ushr 8).toByte()
            dst[off++] = (value ushr 16).toByte()
            dst[off] = (value ushr 24).toByte()
        }

        /**
         * Reads an int formed by the four bytes in `src`
         * in little-endian order starting at `offset`.
         */
        @JvmStatic
        fun readIntLe(src: ByteArray, offset: Int): Int {
            var off = offset
            // Each byte is masked with 0xff so sign extension cannot fill the upper bits. For
            // example, bytes 01 02 03 04 read back as 0x04030201.
            return src[off++].toInt() and 0xff or (src[off++].toInt() and 0xff shl 8) or
                    (src[off++].toInt() and 0xff shl 16) or (src[off].toInt() and 0xff shl 24)
        }

    }

}
