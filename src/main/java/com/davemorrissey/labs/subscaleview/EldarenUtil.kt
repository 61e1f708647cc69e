/*
 * Groups stateless helpers in a companion object with a few instance methods of a ServiceBinder.
 * Most of the code works on EJML block-layout submatrices: blockedSolve walks the diagonal blocks
 * of a triangular matrix and solves each one through solveSubBlock. It then updates the remaining
 * rows of B with UiUtils.multMinus or multMinusTransA, or it hands the whole job to
 * solveRowBlocks, which walks the other way. Three block multiply routines add, subtract or
 * overwrite products. Other helpers check note access, map group types, resolve Koin containers,
 * read a packet clock value, split an emoji off a tag and read files; defaultSampleSize is the one
 * mutable shared value.
 */
package com.davemorrissey.labs.subscaleview

import android.app.Activity
import android.content.ComponentCallbacks
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.net.Uri
import android.util.DisplayMetrics
import android.view.inputmethod.InputMethodManager
import text2.LayoutUtils
import org.ejml.dense.block.InnerMultiplication_FDRB
import com.evernote.Evernote
import com.evernote.ServiceBinder
import com.evernote.client.AppAccountInfo
import com.evernote.util.ServiceLocator
import com.evernote.util.TabletUtils
import com.google.android.exoplayer2.util.ParsableByteArray
import com.google.android.exoplayer2.util.UiUtils
import com.obnevio.eldaren.R
import com.obnevio.eldaren.bean.ResponseJson
import com.obnevio.eldaren.http.callApi
import com.obnevio.eldaren.membership.common.SkuTerm
import com.obnevio.utils.ToastUtils2
import space.SpaceNoteHelper
import logging.Logger2
import space.NoteAccessHelper
import app.config.ConfigManager
import org.ejml.dense.block.InnerTriangularSolver_DDRB
import broadcast.Broadcaster
import app.di.KoinHolder
import app.di.ScopeHolder
import org.koin.core.context.GlobalContext
import org.koin.core.error.DefinitionParameterException as ParameterCountException
import org.ejml.MatrixDimensionException as DimensionMismatchException
import org.ejml.data.DMatrix1Row as DoubleMatrix
import org.ejml.data.DMatrixD1 as DoubleRowMajorMatrix
import org.ejml.data.DSubmatrixD1 as DoubleSubmatrix
import org.ejml.data.FSubmatrixD1 as FloatSubmatrix
import org.koin.core.parameter.DefinitionParameters as DefinitionArgs
import com.evernote.android.job.util.support.PersistableBundleCompat
import tiers.ServiceLevel
import materialtype.GroupType
import java.io.BufferedReader
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStreamReader
import java.util.Arrays
import kotlin.coroutines.Continuation
import kotlin.math.min

open class EldarenUtil : ServiceBinder {
    companion object {
        @JvmField
        var defaultSampleSize = 2

        /**
         * Attribute ids in a fixed order, where each id's position is its index. For example,
         * R.attr.src sits at index 3, so inserting an entry shifts every later index.
         */
        @JvmField
        val PermissionFlags: IntArray = intArrayOf(
            R.attr.assetName,
            R.attr.panEnabled,
            R.attr.quickScaleEnabled,
            R.attr.src,
            R.attr.tileBackgroundColor,
            R.attr.zoomEnabled
        )

        /**
         * Works the same way for the crop attributes: 32 ids whose positions are their indexes, so
         * R.attr.cropAspectRatioX is index 0 and R.attr.cropTouchRadius is index 31.
         */
        @JvmField
        val cropAttributes: IntArray = intArrayOf(
            R.attr.cropAspectRatioX,
            R.attr.cropAspectRatioY,
            R.attr.cropAutoZoomEnabled,
            R.attr.cropBackgroundColor,
            R.attr.cropBorderCornerColor,
            R.attr.cropBorderCornerLength,
            R.attr.cropBorderCornerOffset,
            R.attr.cropBorderCornerThickness,
            R.attr.cropBorderLineColor,
            R.attr.cropBorderLineThickness,
            R.attr.cropFixAspectRatio,
            R.attr.cropFlipHorizontally,
            R.attr.cropFlipVertically,
            R.attr.cropGuidelines,
            R.attr.cropGuidelinesColor,
            R.attr.cropGuidelinesThickness,
            R.attr.cropInitialCropWindowPaddingRatio,
            R.attr.cropMaxCropResultHeightPX,
            R.attr.cropMaxCropResultWidthPX,
            R.attr.cropMaxZoom,
            R.attr.cropMinCropResultHeightPX,
            R.attr.cropMinCropResultWidthPX,
            R.attr.cropMinCropWindowHeight,
            R.attr.cropMinCropWindowWidth,
            R.attr.cropMultiTouchEnabled,
            R.attr.cropSaveBitmapToInstanceState,
            R.attr.cropScaleType,
            R.attr.cropShape,
            R.attr.cropShowCropOverlay,
            R.attr.cropShowProgressBar,
            R.attr.cropSnapRadius,
            R.attr.cropTouchRadius
        )


        @JvmStatic
        fun parseUriList(pref: PersistableBundleCompat, key: String): List<Uri> {
            // An absent key reads as empty text, and the split then yields only an empty piece,
            // which is filtered out, so the result is an empty list.
            val raw = pref.getString(key, "")
            // Each non-empty piece between '|' separators becomes one Uri. For "a||b" the empty
            // middle piece is dropped, giving two Uris.
            return raw.split("|")
                .filter { it.isNotEmpty() }
                .map { Uri.parse(it) }
        }


        /**
         * Returns true without any check when NoteAccessHelper cannot resolve the uri to a note.
         * Otherwise a space note is checked with isNoteAccessible and any other note with
         * noteExists on the account's helper set. The blockingSingle calls wait on the calling
         * thread. A false result also shows a toast asking the user to ensure access, so callers
         * do not need to report it again.
         */
        @JvmStatic
        fun isSpaceNoteAccessible(uri: Uri?): Boolean {
            val activeAccount = ServiceLocator.accountManager().account

            val accessInfo = NoteAccessHelper.resolveNote(activeAccount, uri) ?: return true

            val noteGuid = accessInfo.noteGuid
            val spaceNoteHelper = SpaceNoteHelper()
            val account = ServiceLocator.accountManager().account
            // A failure while asking counts as not a space note, which sends the check down the
            // noteExists path.
            val isSpaceNote = try {
                spaceNoteHelper.isSpaceNote(noteGuid).blockingSingle(false) as Boolean
            } catch (e: Exception) {
                false
            }
            val b = if (isSpaceNote) {
                // Unlike the space-note test above, an exception thrown here is not caught and
                // leaves the method.
                spaceNoteHelper.isNoteAccessible(noteGuid).blockingSingle(false) as Boolean
            } else {
                // The linked flag comes from isLinkedNote. If either call throws, the check runs
                // once more with the note treated as not linked, and an exception from that retry
                // propagates.
                try {
                    account.getHelperSet().noteExists(
                        noteGuid, account.getHelperSet().isLinkedNote(noteGuid)
                    )
                } catch (e: Exception) {
                    account.getHelperSet().noteExists(noteGuid, false)
                }
            }

            return b.also { accessible ->
                if (!accessible) {
                    ToastUtils2.showToast(
                        Evernote.getAppContext()
                            .getString(R.string.note_not_found_ensure_access)
                    )
                }
            }
        }


        /**
         * Throws an IllegalArgumentException with no message when expression is false; a true
         * expression does nothing.
         */
        @JvmStatic
        fun checkArgument(expression: Boolean) {
            if (!expression) {
                throw IllegalArgumentException()
            }
        }

        /**
         * Ensures the truth of an expression involving one or more parameters to
         * the calling method.
         *
         * @param expression a boolean expression
         * @param errorMessage the exception message to use if the check fails; will
         * be converted to a string using [String.valueOf]
         * @throws IllegalArgumentException if `expression` is false
         */
        @JvmStatic
        fun checkArgument(expression: Boolean, errorMessage: Any?) {
            if (!expression) {
                // A null errorMessage gives the message "null", because toString on a null Any?
                // yields that text.
                throw IllegalArgumentException(errorMessage.toString())
            }
        }

        /**
         * Closes closeable after a block that may have failed. With no pending thrown, a close
         * failure propagates as usual. A null closeable does nothing at all.
         */
        @JvmStatic
        fun closeWithSuppressed(closeable: Closeable?, thrown: Throwable?) {
            if (closeable != null) {
                if (null == thrown) {
                    closeable.close()
                } else {
                    try {
                        // Here a close error is added to thrown as a suppressed exception, instead
                        // of escaping this method.
                        closeable.close()
                    } catch (closeException: Throwable) {
                        thrown.addSuppressed(closeException)
                    }
                }
            }
        }

        /**
         * Builds a new array with prefix at index 0 followed by the items of arr; "a" and
         * ["b","c"] give ["a","b","c"]. A null prefix returns arr itself, even when arr is null. A
         * null arr with a non-null prefix gives the one-item array [prefix].
         */
        @JvmStatic
        fun prependIfNotNull(prefix: String?, arr: Array<String>?): Array<String>? {
            return if (prefix == null) arr else arr?.let { Array(it.size + 1) { i -> if (i == 0) prefix else it[i - 1] } }
                ?: arrayOf(prefix)

        }

        /**
         * Uses the runtime class, so a subclass instance reports the subclass name rather than the
         * declared type.
         */
        @JvmStatic
        fun Any.simpleClassName(): String = this::class.java.simpleName

        /**
         * Hex form of the identity hash code, which ignores any hashCode override. An identity
         * hash of 255 gives "ff".
         */
        @JvmStatic
        val Any.identityHex: String
            get() = Integer.toHexString(System.identityHashCode(this))

        @JvmStatic
        fun getKoinFrom(thisRef: ComponentCallbacks): org.koin.core.Koin = when (thisRef) {
            is KoinHolder -> thisRef.getKoin()
            else -> GlobalContext.get()
        }

        /**
         * KoinScopeComponent is checked before ScopeHolder, so an object that is both uses its own
         * scope property. Anything else gets the root scope of the Koin instance chosen by
         * getKoinFrom.
         */
        @JvmStatic
        fun getDefaultScope(thisRef: ComponentCallbacks): org.koin.core.scope.Scope = when (thisRef) {
            is org.koin.core.scope.KoinScopeComponent -> thisRef.scope
            is ScopeHolder -> thisRef.getScope()
            else -> getKoinFrom(thisRef).getScope(org.koin.core.scope.ScopeDefinition.ROOT_SCOPE_ID)
        }

        /**
         * Maps a stored int back to its GroupType by comparing it against each listed constant's
         * type. Any value that matches none of the five gives UNKNOWN.
         */
        @JvmStatic
        fun groupTypeOf(type: Int) = when (type) {
            GroupType.IMAGE.type -> GroupType.IMAGE
            GroupType.CLOUD_FONT.type -> GroupType.CLOUD_FONT
            GroupType.SHARING_WATER_MARK.type -> GroupType.SHARING_WATER_MARK
            GroupType.SHARING_THEMES.type -> GroupType.SHARING_THEMES
            GroupType.HOME_BACKGROUND.type -> GroupType.HOME_BACKGROUND
            else -> GroupType.UNKNOWN
        }

        /**
         * Gives the key string for each listed group type. Every type not listed, UNKNOWN
         * included, shares the single key "unknown_group_info".
         */
        @JvmStatic
        fun groupInfoKey(type: GroupType) = when (type) {
            GroupType.IMAGE -> "image_group_info"
            GroupType.CLOUD_FONT -> "cloud_font_group_info"
            GroupType.SHARING_WATER_MARK -> "sharing_water_remark_group_info"
            GroupType.SHARING_THEMES -> "sharing_theme_group_info"
            GroupType.HOME_BACKGROUND -> "home_background_group_info"
            else -> "unknown_group_info"
        }

        /**
         * Returns the smaller of the current pixel width and height, so the value is the same in
         * portrait and landscape; for example, a 1080x2340 display gives 1080.
         */
        @JvmStatic
        fun minScreenSide(context: Context): Int {
            val metrics: DisplayMetrics = context.resources.displayMetrics
            val width = metrics.widthPixels
            val height = metrics.heightPixels
            return if (width < height) width else height
        }

        /**
         * Hides soft input method.
         * @param activity the activity which contains focused text view
         * @param flags additional operating flags.  Currently may be 0 or have
         * the [InputMethodManager.HIDE_IMPLICIT_ONLY] bit
         * set.
         */
        @JvmStatic
        fun hideSoftInput(activity: Activity, flags: Int = 0) {
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            val currentFocus = activity.currentFocus
            // With no focused view there is no window token to pass, so the method does nothing.
            if (currentFocus != null) {
                imm.hideSoftInputFromWindow(currentFocus.windowToken, flags)
            }
        }

        @JvmStatic
        fun isPromotionActive(): Boolean {
            // True while the configured promotion_version is at most 1482. A missing value reads
            // as 0, so the promotion counts as active unless the config sets a higher number.
            return 1482 >= ConfigManager.getInstance().getConfig("promotion_version", 0)
        }

        @JvmStatic
        fun isTabletAndBroadcast(context: Context): Boolean {
            // Needs both a tablet-class device and Broadcaster.isLandscape for this context, so a
            // tablet in portrait returns false.
            return isTabletDevice() && Broadcaster.isLandscape(context)
        }

        @JvmStatic
        fun isTabletDevice(): Boolean {
            // Either tablet test on its own is enough.
            return TabletUtils.isTablet() || TabletUtils.isXLarge()
        }

        @JvmStatic
        fun isAnnualSku(sku: String?): Boolean {
            // A null or empty sku is never annual. Otherwise this is a substring match, so a sku
            // containing the ANNUALLY term anywhere counts.
            if (sku == null || sku.isEmpty()) {
                return false
            } else {
                return sku.contains(SkuTerm.ANNUALLY.term)
            }
        }

        /**
         * Computes C = A * B, where B is a row or column vector and C a column vector.
         */
        @JvmStatic
        fun multiplyMatrixVector(
            A: DoubleMatrix,
            B: DoubleRowMajorMatrix, C: DoubleRowMajorMatrix
        ) {
            // C must be A.numRows x 1. B may be 1 x A.numCols or A.numCols x 1, which both store
            // the same flat run of A.numCols values, so later code reads B by linear index either
            // way.
            if (C.numCols != 1) throw DimensionMismatchException("C is not a column vector")
            if (C.numRows != A.numRows) throw DimensionMismatchException("C is not the expected length")
            if (B.numRows == 1) {
                if (A.numCols != B.numCols) throw DimensionMismatchException("A and B are not compatible")
            } else if (B.numCols != 1) throw DimensionMismatchException("B is not a vector")
            else if (A.numCols != B.numRows) throw DimensionMismatchException("A and B are not compatible")

            // Returning here also avoids B.get(0), since an A with no columns leaves B with no
            // element to read.
            if (A.numCols == 0) {
                // if there are no elements then just set the output to be all zero
                Arrays.fill(C.data, 0, C.getNumElements(), 0.0)
                return
            }

            // Walks A's data linearly in row-major order, one row per outer pass. For a 2x3 A,
            // C[0] = A[0]*B[0] + A[1]*B[1] + A[2]*B[2], and C[1] uses A[3..5] the same way. The
            // first product starts total, so the inner loop begins at column 1.
            var index = 0
            val colA = A.numCols

            val B0 = B.get(0)
            val end = colA * A.numRows
            var outIndex = 0
            while (index < end) {
                var total = A.get(index) * B0

                index++

                for (i in 1 until A.numCols) {
                    total += B.get(i) * A.get(index)
                    index++
                }

                C.set(outIndex++, total)
            }
        }

        /**
         * Multiplies the block aligned sub-matrices A and B into C.
         */
        @JvmStatic
        fun blockMultiply(blockLength: Int, subA: FloatSubmatrix, subB: FloatSubmatrix, subC: FloatSubmatrix) {
            // Checks that A is cHeight x n and B is n x cWidth. It then checks that every
            // submatrix starts and ends on block boundaries, as UiUtils.blockAligned judges them.
            val aHeight = subA.getRows()
            val aWidth = subA.getCols()

            val bHeight = subB.getRows()
            val bWidth = subB.getCols()

            val cHeight = subC.getRows()
            val cWidth = subC.getCols()

            if (aHeight != cHeight) throw RuntimeException("Mismatch A and C rows")
            if (bWidth != cWidth) throw RuntimeException("Mismatch B and C columns")
            if (aWidth != bHeight) throw RuntimeException("Mismatch A columns and B rows")

            if (!UiUtils.blockAligned(blockLength, subA))
                throw RuntimeException("Sub-Matrix A is not block aligned")
            if (!UiUtils.blockAligned(blockLength, subB))
                throw RuntimeException("Sub-Matrix B is not block aligned")
            if (!UiUtils.blockAligned(blockLength, subC))
                throw RuntimeException("Sub-Matrix C is not block aligned")

            // Loops over block rows of A, block columns of B and the shared block columns of A.
            // Each block product is added into the matching C block by blockMultPlus, so C is
            // accumulated onto rather than cleared first.
            var aIndexStart = subA.row0
            while (aIndexStart < subA.row1) {
                // The last block row may be shorter. With blockLength 4 and 10 rows, the heights
                // are 4, 4 and 2.
                val blockAregionHeight = min(blockLength, subA.row1 - aIndexStart)

                for (bColIndex in subB.col0 until subB.col1 step blockLength) {
                    val blockBregionWidth = min(blockLength, subB.col1 - bColIndex)
                    // C rows line up with A rows, shifted from subA.row0 to subC.row0 and turned
                    // into a flat offset in C's backing array.
                    val rowOffsetC = (aIndexStart - subA.row0 + subC.row0) * subC.original.numCols
                    val cIndex = androidx.appcompat.view.menu.a_2.blockStartIndex(
                        bColIndex - subB.col0, subC.col0, blockAregionHeight, rowOffsetC
                    )

                    for (aColIndex in subA.col0 until subA.col1 step blockLength) {
                        val blockAregionWidth = min(blockLength, subA.col1 - aColIndex)
                        // In this layout, a block starting at row r and column c begins at
                        // r*numCols + c*blockHeight, where blockHeight is that block row's height.
                        // widthAxA applies this to the A block, and widthBxB to the B block in the
                        // row matching A's column.
                        val widthAxA = aColIndex * blockAregionHeight + subA.original.numCols * aIndexStart
                        val widthBxB = bColIndex * blockAregionWidth + (aColIndex - subA.col0 + subB.row0) * subB.original.numCols
                        InnerMultiplication_FDRB.blockMultPlus(
                            subA.original.data, subB.original.data, subC.original.data,
                            widthAxA, widthBxB, cIndex,
                            blockAregionHeight, blockAregionWidth, blockBregionWidth
                        )
                    }
                }

                aIndexStart += blockLength
            }
        }

        /**
         * Subtracts the product of the transposed sub-matrix A and sub-matrix B from C.
         */
        @JvmStatic
        fun blockMultiplySubtract(blockLength: Int, subA: FloatSubmatrix, subB: FloatSubmatrix, subC: FloatSubmatrix) {
            // No shape or alignment checks are made here. The outer loop takes block columns of A,
            // which line up with block rows of C, and the innermost loops use A's rows as the
            // shared dimension.
            var blockAcol = subA.col0
            while (blockAcol < subA.col1) {
                val blockAcolWidth = min(blockLength, subA.col1 - blockAcol)

                for (blockBcol in subB.col0 until subB.col1 step blockLength) {
                    val blockBcolWidth = min(blockLength, subB.col1 - blockBcol)
                    val rowOffsetC = (blockAcol - subA.col0 + subC.row0) * subC.original.numCols
                    val colCAA = androidx.appcompat.view.menu.a_2.blockStartIndex(
                        blockBcol - subB.col0, subC.col0, blockAcolWidth, rowOffsetC
                    )

                    // Each block row of A, with the matching block row of B, subtracts one partial
                    // product from the same C block.
                    for (blockArow in subA.row0 until subA.row1 step blockLength) {
                        val blockArowHeight = min(blockLength, subA.row1 - blockArow)

                        val blockAB2 = blockAcol * blockArowHeight + subA.original.numCols * blockArow
                        val blockBB2 = blockBcol * blockArowHeight + (blockArow - subA.row0 + subB.row0) * subB.original.numCols

                        val dataA = subA.original.data
                        val dataB = subB.original.data
                        val dataC = subC.original.data

                        // For column cX of the A block, indexA moves down that column and each A
                        // value times a full row of the B block is subtracted from row cX of the C
                        // block. rowStartC then advances by blockBcolWidth to the next C row.
                        var rowStartC = colCAA
                        for (cX in 0 until blockAcolWidth) {
                            var indexA = cX + blockAB2
                            // endA is one row past the last A element in column cX. With a block 3
                            // wide and 2 high and cX equal to 1, indexA visits offsets 1 and 4
                            // from blockAB2 and stops at 7.
                            val endA = blockAcolWidth * blockArowHeight + indexA
                            var indexB = blockBB2
                            while (indexA != endA) {
                                val valueA = dataA[indexA]
                                val endB = indexB + blockBcolWidth
                                var indexC = rowStartC
                                while (indexB != endB) {
                                    dataC[indexC] -= dataB[indexB] * valueA
                                    indexC++
                                    indexB++
                                }
                                indexA += blockAcolWidth
                            }
                            rowStartC += blockBcolWidth
                        }
                    }
                }

                blockAcol += blockLength
            }
        }

        /**
         * Adds the product of the transposed sub-matrix A and sub-matrix B to C; the first block row
         * of A overwrites C instead.
         */
        @JvmStatic
        fun blockMultiplyAccumulate(blockLength: Int, subA: FloatSubmatrix, subB: FloatSubmatrix, subC: FloatSubmatrix) {
            var blockAcol = subA.col0
            while (blockAcol < subA.col1) {
                val blockAcolWidth = min(blockLength, subA.col1 - blockAcol)

                for (blockBcol in subB.col0 until subB.col1 step blockLength) {
                    val blockBcolWidth = min(blockLength, subB.col1 - blockBcol)
                    val rowOffsetC = (blockAcol - subA.col0 + subC.row0) * subC.original.numCols
                    val colCAA = androidx.appcompat.view.menu.a_2.blockStartIndex(
                        blockBcol - subB.col0, subC.col0, blockAcolWidth, rowOffsetC
                    )

                    for (blockArow in subA.row0 until subA.row1 step blockLength) {
                        val blockArowHeight = min(blockLength, subA.row1 - blockArow)

                        val blockAB2 = blockAcol * blockArowHeight + subA.original.numCols * blockArow
                        val firstRowA = subA.row0
                        val blockBB2 =
                            blockBcol * blockArowHeight + (blockArow - firstRowA + subB.row0) * subB.original.numCols

                        val dataA = subA.original.data
                        val dataB = subB.original.data
                        val dataC = subC.original.data

                        // On the first block row of A, the C block is overwritten instead of added
                        // to, which drops whatever C held. Later block rows accumulate through
                        // blockMultPlusTransA. This works because blockArow starts at subA.row0,
                        // so each C block's first pass is always this branch.
                        if (blockArow == firstRowA) {
                            var rowStartC = colCAA
                            for (cX in 0 until blockAcolWidth) {
                                var indexA = cX + blockAB2
                                val endA = blockAcolWidth * blockArowHeight + indexA
                                var indexB = blockBB2
                                while (indexA != endA) {
                                    val valueA = dataA[indexA]
                                    val endB = indexB + blockBcolWidth
                                    var indexC = rowStartC
                                    // Within the overwrite pass, the first A value of each column
                                    // writes its product and the rest add to it. For a block 2
                                    // high, row cX of C becomes b0*a0 and then b0*a0 + b1*a1.
                                    if (indexB == blockBB2) {
                                        while (indexB != endB) {
                                            dataC[indexC] = dataB[indexB] * valueA
                                            indexC++
                                            indexB++
                                        }
                                    } else {
                                        while (indexB != endB) {
                                            dataC[indexC] = dataB[indexB] * valueA + dataC[indexC]
                                            indexC++
                                            indexB++
                                        }
                                    }
                                    indexA += blockAcolWidth
                                }
                                rowStartC += blockBcolWidth
                            }
                        } else {
                            InnerMultiplication_FDRB.blockMultPlusTransA(
                                dataA, dataB, dataC,
                                blockAB2,
                                blockBB2,
                                colCAA,
                                blockArowHeight,
                                blockAcolWidth,
                                blockBcolWidth
                            )
                        }
                    }
                }

                blockAcol += blockLength
            }
        }

        @JvmStatic
        fun parametersOf(vararg values: Any?): DefinitionArgs {
            // Wraps up to five values, kept in order, as Koin definition parameters. Zero values
            // give an empty list, and six or more throw ParameterCountException.
            if (values.size <= 5) {
                return DefinitionArgs(values.asList())
            }
            throw ParameterCountException("Can't build DefinitionParameters for more than 5 arguments")
        }

        /**
         * Reads the 33-bit clock reference from the adaptation field of the transport packet that
         * starts at [pid], if the packet id equals [timeUs]; otherwise returns -9223372036854775807.
         */
        @JvmStatic
        fun readTimestamp(packetBuffer: ParsableByteArray, pid: Int, timeUs: Int): Long {
            // pid is used as the byte position where the packet starts. Fewer than 5 bytes from
            // there cannot hold the 4-byte header plus the length byte, so the sentinel is
            // returned.
            packetBuffer.setPosition(pid)
            if (packetBuffer.bytesLeft() < 5) {
                return -9_223_372_036_854_775_807L
            }
            val value = packetBuffer.readInt()
            // Rejects the packet if bit 0x800000 of the header is set or if the 13 bits above the
            // low byte differ from timeUs. It then requires bit 0x20 of the header before going on
            // to the adaptation field.
            return if (value and 0x800000 != 0 || value shr 8 and 0x1FFF != timeUs) {
                -9_223_372_036_854_775_807L
            } else if (value and 0x20 != 0) {
                // The adaptation field length must be at least 7, at least 7 bytes must remain,
                // and the flag byte must have 0x10 set. readUnsignedByte advances the position, so
                // the length byte is read before the flag byte, and the flag byte is not read at
                // all when the length is too small.
                if (packetBuffer.readUnsignedByte() < 7 || packetBuffer.bytesLeft() < 7 ||
                    packetBuffer.readUnsignedByte() and 0x10 != 0x10
                ) {
                    -9_223_372_036_854_775_807L
                } else {
                    val pesTimeBytes = ByteArray(6)
                    // Builds the value from the first four bytes shifted left by 25, 17, 9 and 1,
                    // plus the top bit of the fifth byte. For example, bytes 00 00 00 01 80 give 2
                    // + 1 = 3.
                    packetBuffer.readBytes(pesTimeBytes, 0, 6)
                    (pesTimeBytes[0].toLong() and 0xFF).shl(25) or
                            (pesTimeBytes[1].toLong() and 0xFF).shl(17) or
                            (pesTimeBytes[2].toLong() and 0xFF).shl(9) or
                            (pesTimeBytes[3].toLong() and 0xFF).shl(1) or
                            (pesTimeBytes[4].toLong() and 0xFF).shr(7)
                }
            } else
                -9_223_372_036_854_775_807L
        }


        /**
         * Solves the block triangular system of [R] and [B] in place, one diagonal block at a time.
         */
        @JvmStatic
        fun blockedSolve(blockLength: Int, B_isIdentity: Boolean, R: DoubleSubmatrix, B: DoubleSubmatrix, isLower: Boolean) {
            // In the flagged case, R must be square with B's row count. Each pass solves one
            // diagonal block of R against the matching rows of B through solveSubBlock, then
            // subtracts the solved rows' effect from the next block rows of B.
            if (B_isIdentity) {
                val numRowsB = B.row1 - B.row0

                if (R.getCols() != numRowsB) {
                    throw IllegalArgumentException("Number of columns in R must be equal to the number of rows in B")
                }
                if (R.getRows() != numRowsB) {
                    throw IllegalArgumentException("Number of rows in R must be equal to the number of rows in B")
                }
                val subB = DoubleSubmatrix(B.original)
                val subR = DoubleSubmatrix(R.original)

                val off = DoubleSubmatrix(B.original)

                val inc: Int
                var startIndex: Int
                if (isLower) {
                    inc = blockLength
                    startIndex = 0
                } else {
                    // Lower systems walk blocks from the top and upper ones from the last block.
                    // With 10 rows and blockLength 4 the start is 8, giving blocks at 8, 4 and 0.
                    // With 8 rows the start would equal 8, so it steps back to 4, giving 4 and 0.
                    startIndex = numRowsB - numRowsB % blockLength
                    if (startIndex == numRowsB && numRowsB >= blockLength) {
                        startIndex -= blockLength
                    }
                    inc = -blockLength
                }

                var i = startIndex
                while (if (isLower) i < numRowsB else i >= 0) {
                    val blockHeight = min(blockLength, numRowsB - i)

                    subR.col0 = R.col0 + i
                    subR.col1 = subR.col0 + blockHeight
                    subR.row0 = R.row0 + i
                    subR.row1 = subR.row0 + blockHeight

                    subB.col0 = B.col0
                    subB.col1 = B.col1
                    subB.row0 = B.row0 + i
                    subB.row1 = subB.row0 + blockHeight

                    // solve the diagonal block
                    solveSubBlock(blockLength, true, subR, subB, isLower, false)

                    // update the remaining part of B from the solution
                    val foundBottom = if (isLower) {
                        subR.row1 < R.row1
                    } else {
                        subR.row0 > 0
                    }
                    // The update runs only if another block remains in the walk direction, below
                    // for lower and above for upper. subR and subB are then reshaped to the
                    // off-diagonal block of R and the solved rows of B, and off to the next block
                    // of B to be changed.
                    if (foundBottom) {
                        if (isLower) {
                            subR.col0 = subR.col1
                            subR.col1 = min(subR.col0 + blockLength, R.col1)
                            subR.row0 = R.row0
                            subB.row0 = B.row0

                            off.row0 = subB.row1
                            off.row1 = min(off.row0 + blockLength, B.row1)
                        } else {
                            subR.row1 = subR.row0
                            subR.row0 = subR.row1 - blockLength
                            subR.col1 = R.col1

                            subB.row1 = B.row1

                            off.row0 = subB.row0 - blockLength
                            off.row1 = subB.row0
                        }

                        // B's columns are handled in strips up to blockLength wide so that each
                        // call works on block-sized submatrices. The lower case uses the
                        // transposed product.
                        var j = B.col0
                        while (j < B.col1) {
                            subB.col0 = j
                            subB.col1 = min(j + blockLength, B.col1)

                            off.col0 = subB.col0
                            off.col1 = subB.col1

                            if (isLower)
                                UiUtils.multMinusTransA(blockLength, subR, subB, off)
                            else
                                UiUtils.multMinus(blockLength, subR, subB, off)

                            j += blockLength
                        }
                    }
                    i += inc
                }
            } else {
                // Without the flag the work goes to solveRowBlocks, which walks the blocks in the
                // opposite direction for the same isLower value.
                solveRowBlocks(blockLength, R, B, isLower)
            }
        }

        /**
         * Solves the triangular sub-matrix [T] against [B] in place; [T] can be at most one block in size.
         */
        @JvmStatic
        fun solveSubBlock(
            blockLength: Int, isR: Boolean, T: DoubleSubmatrix, B: DoubleSubmatrix, isLower: Boolean,
            solveZeros: Boolean
        ) {
            // T must be no taller than one block. blockHeight and blockWidth are the size of the
            // stored block that T sits in, clipped at the matrix edge. indexStartT is where that
            // block begins in the flat data.
            val heightT = T.row1 - T.row0

            if (heightT > blockLength)
                throw IllegalArgumentException("T can be at most the size of a block")

            val blockHeight = min(blockLength, T.original.numRows - T.row0)
            val blockWidth = min(blockLength, T.original.numCols - T.col0)

            val indexStartT = T.row0 * T.original.numCols + T.col0 * blockHeight
            val dataT = T.original.data
            val dataB = B.original.data

            // This path supports only a non-R upper T, and every other combination throws. It
            // walks B in block rows and, for each row of B, solves each column against T, dividing
            // by the diagonal entry found at endT.
            if (solveZeros) {
                if (isR) {
                    if (isLower) {
                        throw IllegalArgumentException("Operation not yet supported")
                    }
                    throw IllegalArgumentException("Operation not yet supported")
                }
                if (isLower) {
                    throw IllegalArgumentException("Operation not yet supported")
                }
                var rowB = B.row0
                while (rowB < B.row1) {
                    val nextRowB = rowB + blockLength
                    val heightB = min(B.row1, nextRowB) - rowB
                    val indexStartB = B.col0 * heightB + rowB * B.original.numCols
                    for (row in 0 until heightB) {
                        for (col in 0 until blockHeight) {
                            var indexB = row * blockHeight + indexStartB
                            val indexTarget = indexB + col
                            var sum = dataB[indexTarget]
                            var indexT = col * blockHeight + indexStartT
                            val endT = indexT + col
                            while (indexT != endT) {
                                sum -= dataT[indexT] * dataB[indexB]
                                indexT++
                                indexB++
                            }
                            dataB[indexTarget] = sum / dataT[endT]
                        }
                    }
                    rowB = nextRowB
                }
                return
            }

            // Outside the zeros path, T and B must cover the same number of rows.
            if (heightT != B.row1 - B.row0)
                throw IllegalArgumentException("T and B must have the same number of rows.")

            // Forward substitution: for each column of B, rows go top to bottom. Each row
            // subtracts T-times-solution terms for the rows above before dividing by T's entry at
            // (row,row), with every element located through SharedUtils.blockElementIndex.
            if (isR) {
                if (isLower) {
                    // B is taken in column blocks of up to blockLength, and the last may be
                    // narrower. For example, 6 columns with blockLength 4 give widths 4 and 2.
                    var colB = B.col0
                    while (colB < B.col1) {
                        val indexStartB = heightT * colB + B.row0 * B.original.numCols
                        val nextColB = colB + blockLength
                        val widthB = min(B.col1, nextColB) - colB
                        for (col in 0 until widthB) {
                            for (row in 0 until heightT) {
                                val indexB = android.support.v4.media.SharedUtils.blockElementIndex(row, widthB, indexStartB, col)
                                var sum = dataB[indexB]
                                for (k in 0 until row) {
                                    sum -= dataT[android.support.v4.media.SharedUtils.blockElementIndex(k, heightT, indexStartT, row)] *
                                            dataB[android.support.v4.media.SharedUtils.blockElementIndex(k, widthB, indexStartB, col)]
                                }
                                dataB[indexB] = sum / dataT[android.support.v4.media.SharedUtils.blockElementIndex(row, heightT, indexStartT, row)]
                            }
                        }
                        colB = nextColB
                    }
                    return
                }
                // Upper R: rows go bottom to top and subtract terms from the rows below. For a
                // 2-row T, row 1 has no terms and is simply divided by its diagonal entry. Row 0
                // then subtracts the entry addressed (0,1) times that new value before its own
                // division.
                var colB = B.col0
                while (colB < B.col1) {
                    val indexStartB = heightT * colB + B.row0 * B.original.numCols
                    val nextColB = colB + blockLength
                    val widthB = min(B.col1, nextColB) - colB
                    for (col in 0 until widthB) {
                        for (row in heightT - 1 downTo 0) {
                            val indexB = android.support.v4.media.SharedUtils.blockElementIndex(row, widthB, indexStartB, col)
                            var sum = dataB[indexB]
                            for (k in row + 1 until heightT) {
                                sum -= dataT[android.support.v4.media.SharedUtils.blockElementIndex(row, heightT, indexStartT, k)] *
                                        dataB[android.support.v4.media.SharedUtils.blockElementIndex(k, widthB, indexStartB, col)]
                            }
                            dataB[indexB] = sum / dataT[android.support.v4.media.SharedUtils.blockElementIndex(row, heightT, indexStartT, row)]
                        }
                    }
                    colB = nextColB
                }
                return
            }
            // Non-R lower: also runs bottom to top, but T is addressed as (k,row) with the block's
            // stored width, so entries below the diagonal are read in place of those to the right.
            if (isLower) {
                var colB = B.col0
                while (colB < B.col1) {
                    val indexStartB = heightT * colB + B.row0 * B.original.numCols
                    val nextColB = colB + blockLength
                    val widthB = min(B.col1, nextColB) - colB
                    for (col in 0 until widthB) {
                        for (row in heightT - 1 downTo 0) {
                            val indexB = android.support.v4.media.SharedUtils.blockElementIndex(row, widthB, indexStartB, col)
                            var sum = dataB[indexB]
                            for (k in row + 1 until heightT) {
                                sum -= dataT[android.support.v4.media.SharedUtils.blockElementIndex(k, blockWidth, indexStartT, row)] *
                                        dataB[android.support.v4.media.SharedUtils.blockElementIndex(k, widthB, indexStartB, col)]
                            }
                            dataB[indexB] = sum / dataT[android.support.v4.media.SharedUtils.blockElementIndex(row, blockWidth, indexStartT, row)]
                        }
                    }
                    colB = nextColB
                }
                return
            }
            // The remaining case, non-R upper, hands each column block of B to EJML's solveTransU.
            var colB = B.col0
            while (colB < B.col1) {
                val indexStartB = heightT * colB + B.row0 * B.original.numCols
                val nextColB = colB + blockLength
                InnerTriangularSolver_DDRB.solveTransU(
                    dataT, dataB, heightT, min(B.col1, nextColB) - colB, blockWidth, indexStartT, indexStartB
                )
                colB = nextColB
            }
        }

        /**
         * Solves the block triangular system of [T] and [B] in place, block row by block row.
         */
        @JvmStatic
        fun solveRowBlocks(blockLength: Int, T: DoubleSubmatrix, B: DoubleSubmatrix, lower: Boolean) {
            val off = DoubleSubmatrix(B.original)
            val subT = DoubleSubmatrix(T.original)
            val subB = DoubleSubmatrix(B.original)

            // Despite its name, B_width holds B's row count, which sets how many diagonal blocks
            // are solved.
            val B_width = B.row1 - B.row0

            // solve each column block one by one
            val inc: Int
            var i: Int
            // Lower walks backward from the last block start and upper walks forward, the reverse
            // of blockedSolve's flagged case. For example, 10 rows with blockLength 4 give starts
            // 8, 4 and 0 for lower.
            if (lower) {
                inc = -blockLength
                i = B_width - B_width % blockLength
                if (i == B_width && B_width >= blockLength) {
                    i -= blockLength
                }
            } else {
                inc = blockLength
                i = 0
            }

            while (if (lower) i >= 0 else i < B_width) {
                val widthRemaining = min(blockLength, B_width - i)

                subT.col0 = T.col0 + i
                subT.col1 = subT.col0 + widthRemaining
                subT.row0 = T.row0 + i
                subT.row1 = subT.row0 + widthRemaining

                subB.col0 = B.col0
                subB.col1 = B.col1
                subB.row0 = B.row0 + i
                subB.row1 = subB.row0 + widthRemaining

                // solve the diagonal block
                solveSubBlock(blockLength, false, subT, subB, lower, false)

                // update the remaining part of B from the solution
                val foundBottom = if (lower) {
                    subT.row0 > 0
                } else {
                    subT.row1 < T.row1
                }
                // When a block remains in the walk direction, subT becomes the off-diagonal block
                // linking the solved rows to the next ones, and off becomes the next block of B.
                // UiUtils then subtracts their product strip by strip across B's columns.
                if (foundBottom) {
                    if (lower) {
                        subT.col1 = subT.col0
                        subT.col0 = subT.col1 - blockLength

                        subT.row1 = T.row1

                        subB.row1 = B.row1

                        off.row0 = subB.row0 - blockLength
                        off.row1 = subB.row0
                    } else {
                        subT.row0 = subT.row1
                        subT.row1 = min(subT.row0 + blockLength, T.row1)
                        subT.col0 = T.col0
                        subB.row0 = B.row0

                        off.row0 = subB.row1
                        off.row1 = min(off.row0 + blockLength, B.row1)
                    }

                    var j = B.col0
                    while (j < B.col1) {
                        subB.col0 = j
                        subB.col1 = min(j + blockLength, B.col1)

                        off.col0 = subB.col0
                        off.col1 = subB.col1

                        if (lower)
                            UiUtils.multMinusTransA(blockLength, subT, subB, off)
                        else
                            UiUtils.multMinus(blockLength, subT, subB, off)
                        j += blockLength
                    }
                }
                i += inc
            }
        }


        /**
         * Looks at the code point ending at char index 2. That is the first character when it is a
         * surrogate pair, or the second when both chars stand alone, so "ab" tests 98 and gives
         * null with "ab". If the code point is in a listed range, the result is that character and
         * the text after its first occurrence, trimmed. An empty tag gives null and the tag
         * itself.
         */
        @JvmStatic
        fun splitTrailingEmoji(tag: String): Pair<String?, String> {
            if (tag.isEmpty()) {
                return Pair<String?, String>(
                    null,
                    tag.trim()
                )
            }
            // A one-char tag makes codePointBefore(2) throw. runCatching logs that at level 5, and
            // the method falls through to return null with the untouched tag. The return inside
            // exits the whole method, which Kotlin allows because runCatching is inline.
            runCatching {
                val codePoint = tag.codePointBefore(2)
                if (codePoint in 128513..128591
                    || codePoint in 9986..10160
                    || codePoint in 128640..128704
                    || codePoint in 127344..127569
                    || codePoint in 8482..8618
                    || codePoint in 8986..9203
                    || codePoint in 9642..9726
                    || codePoint in 9728..9981
                    || codePoint in 10548..10549
                    || codePoint in 11013..11093
                    || codePoint in 127744..128511
                    || codePoint in 128512..128566
                    || codePoint in 128641..128709
                    || codePoint in 127757..128359
                ) {
                    val emoji = String(Character.toChars(codePoint))
                    return Pair(emoji, tag.substringAfter(emoji).trim())
                }
            }.exceptionOrNull()?.let { error ->
                val logger = Logger2.instance
                if (logger.isLoggable(5, null)) {
                    logger.log(5, null, error, "EldarenUtil subStringEmoji")
                }
            }
            return Pair(null, tag)
        }

        /**
         * A DispatchedContinuation already names itself in toString. Other continuations get
         * toString plus "@" and the identity hex, and if toString throws, the class name is used
         * in its place.
         */
        @JvmStatic
        val Continuation<*>.coroutineName: String
            get() = if (this.javaClass.name == "kotlinx.coroutines.internal.DispatchedContinuation") this.toString()
            else runCatching { "${this.toString()}@${this.identityHex}" }
                .getOrElse { "${this::class.java.name}@${this.identityHex}" }


        @JvmStatic
        fun hasPaidService(): Boolean {
            // Returns false when logged out. Otherwise the account counts as paid if any of the
            // AI, service or peanuts levels is above BASIC's value. Any exception while reading
            // these counts as false.
            return runCatching {
                if (!ServiceLocator.accountManager().isLoggedIn()) return false

                val accountInfo = ServiceLocator.accountManager().account.info()
                val aiLevel = accountInfo.aiLevel.value

                val basicValue = ServiceLevel.BASIC.value

                when {
                    aiLevel > basicValue -> true
                    accountInfo.serviceLevel.value > basicValue -> true
                    accountInfo.peanutsLevel.value > basicValue -> true
                    else -> false
                }
            }.getOrDefault(false)
        }

        /**
         * Returns null only when the file does not exist. Lines are appended without their line
         * breaks, so a file holding "a" and "b" on two lines reads as "ab". An IOException
         * mid-read returns what was read so far, and close failures are ignored. A null dir makes
         * File resolve fileName on its own.
         */
        @JvmStatic
        fun readFileText(dir: String?, fileName: String?): String? {
            val builder = StringBuilder()
            var reader: BufferedReader? = null
            try {
                val file = File(dir, fileName)
                if (!file.exists()) {
                    return null
                }
                reader = BufferedReader(InputStreamReader(FileInputStream(file), "UTF-8"))
                var line = reader.readLine()
                while (line != null) {
                    builder.append(line)
                    line = reader.readLine()
                }
            } catch (e: IOException) {
                // return whatever was read before the failure
            } finally {
                try {
                    reader?.close()
                } catch (ignored: Throwable) {
                }
            }
            return builder.toString()
        }
    }

    override fun bindService(
        context: Context,
        serviceintent: Intent,
        serviceconnection: ServiceConnection,
        i: Int
    ): Boolean {
        // Passes the arguments through unchanged and returns Context.bindService's result.
        return context.bindService(serviceintent, serviceconnection, i)
    }

    /**
     * Combine two where clauses together
     */
    fun combineWhere(a: String?, b: String?): String? = if (a == null) b else {
        // If either side is null, the other is returned, so two nulls give null. Otherwise a, "
        // AND (", b and ")" go to LayoutUtils.concatFour, which wraps b in parentheses but not a.
        if (b == null) a else LayoutUtils.concatFour(a, " AND (", b, ")")
    }

    /**
     * @param info Account info we're filtering on
     * @param in True for in this business, otherwise filter for remote objects not in a business or in a different business
     */
    fun businessFilter(
        info: AppAccountInfo,
        `in`: Boolean
    ): String {

        // Returns one of four fragments over remote_notebooks.business_id, each starting with a
        // space. For a business account with id 42, in=true matches id "42" exactly, and in=false
        // also keeps rows whose id is NULL. A non-business account gets (0), which matches no
        // rows, or (1), which matches every row.
        val column: String = "remote_notebooks.business_id"
        val bfilter: String
        if (`in`) {
            if (info.isBusinessAccount()) {
                bfilter = " ($column = \"" + info.businessId + "\" )"
            } else {
                bfilter = " (0)"
            }
        } else {
            if (info.isBusinessAccount()) {
                bfilter = " ($column IS NULL OR $column <> \"" + info.businessId + "\")"
            } else {
                bfilter = " (1)"
            }
        }

        return bfilter
    }

    fun notNullAndNotEmpty(columnName: String): String {
        // For "title", returns: title IS NOT NULL AND title <> "". The fragment has no parentheses
        // of its own, so a caller joining it with OR must add them.
        return "$columnName IS NOT NULL AND $columnName <> \"\""
    }

    /**
     * Lets a lambda that builds a Retrofit Call be passed straight to callApi, and returns
     * whatever callApi produces.
     */
    fun <T> (() -> retrofit2.Call<ResponseJson<T>>).fetchResponse(): ResponseJson<T> {
        return callApi(this)
    }
}
