/*
 * Collects unrelated helpers that share no state: factories for default tracking values, sync
 * engines and an engine config, attribute-id arrays, DESede encryption and decryption of byte
 * arrays, recursive file deletion, dispatch of a rich-text editor command, mapping of a notebook
 * cursor row, and expansion of a permission group into permission names. The companion members are
 * exposed to Java as static fields and methods through @JvmField and @JvmStatic, so Java callers
 * reach them without an instance. Each method works only from its arguments, so no call order
 * between them is required. The two mutable companion fields are process-wide values that no
 * method here reads or writes.
 */
package com.evernote.util

import android.Manifest
import android.content.Context
import android.database.Cursor
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand.Builder
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand.CeCommand
import com.obnevio.eldaren.R
import common.CursorUtils
import config.DefaultEngineConfig
import engine.BusinessEngine
import engine.EngineConfig
import engine.SyncEngine
import engineimpl.CurrentBusinessEngine
import engineimpl.LegacyBusinessEngine
import java.io.File
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.Executors
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import notebook.Notebook
import sync.NotifyMode
import syncengine.BasicSyncEngine
import syncengine.WrappedSyncEngine
import tracking.CounterValue
import tracking.PointValue
import tracking.Tracker
import values.ValuePair

/**
 * Instances carry only the three default-value factories; everything else lives in the companion
 * and needs no instance.
 */
class CommonUtils {

    constructor()

    // The created objects are not kept.
    constructor(context: Context) {
        HashMap<Any, Any>()
        Executors.newSingleThreadExecutor()
        HashMap<Any, Any>()
    }

    /**
     * Returns a new PointValue built from 0.0 on every call, so callers never share one object.
     */
    fun createDefaultPoint(): PointValue {
        return PointValue(0.0)
    }

    /**
     * Returns a new CounterValue built from 0 on every call.
     */
    fun createDefaultCounter(): CounterValue {
        return CounterValue(0)
    }

    /**
     * Builds a Tracker from ValuePair(1, 1) and then switches it on, so the caller gets an already
     * enabled tracker.
     */
    fun createDefaultTracker(): Tracker {
        val tracker = Tracker(ValuePair(1, 1))
        // Set after construction, so whatever default the Tracker constructor picks for enabled is
        // overridden here.
        tracker.enabled = true
        return tracker
    }

    companion object {

        /**
         * If an attribute-id array like this one is passed to Context.obtainStyledAttributes, the
         * returned TypedArray is indexed by position in the array, so here account_avatar is index
         * 0 and account_name index 4; reordering or inserting an entry shifts every later index
         * that readers depend on.
         */
        @JvmField
        val accountPickerAttrs = intArrayOf(
                R.attr.account_avatar,
                R.attr.account_checked,
                R.attr.account_email,
                R.attr.account_is_business,
                R.attr.account_name
        )

        @JvmField
        val heightSpaceAttrs = intArrayOf(
                R.attr.heightSpace,
                R.attr.widthPercent
        )

        @JvmField
        val gridColumnAttrs = intArrayOf(
                android.R.attr.columnWidth,
                R.attr.maxColumns
        )

        @JvmField
        val editableAttrs = intArrayOf(
                R.attr.editable,
                R.attr.maxHeight,
                R.attr.maxWidth
        )

        @JvmField
        val circleImageAttrs = intArrayOf(
                R.attr.civ_border_color,
                R.attr.civ_border_overlay,
                R.attr.civ_border_width,
                R.attr.civ_circle_background_color
        )

        /**
         * Framework ids and app ids are mixed here, so orientation is index 0, background index 1
         * and centered index 2, through strokeWidth at index 8; the framework entries sit first
         * only because they are listed first.
         */
        @JvmField
        val pageIndicatorAttrs = intArrayOf(
                android.R.attr.orientation,
                android.R.attr.background,
                R.attr.centered,
                R.attr.fillColor,
                R.attr.pageColor,
                R.attr.radius,
                R.attr.snap,
                R.attr.strokeColor,
                R.attr.strokeWidth
        )

        @JvmField
        val sideBarAttrs = intArrayOf(
                R.attr.sideBackground,
                R.attr.sideBgSelectColor,
                R.attr.sideItemHeight,
                R.attr.sideTextArray,
                R.attr.sideTextColor,
                R.attr.sideTextSelectColor,
                R.attr.sideTextSize
        )

        /**
         * Holds 18 ids, so positions run from click_remove_id at 0 to use_default_controller at
         * 17; a new entry in the middle moves every index after it.
         */
        @JvmField
        val dragSortListAttrs = intArrayOf(
                R.attr.click_remove_id,
                R.attr.collapsed_height,
                R.attr.drag_enabled,
                R.attr.drag_handle_id,
                R.attr.drag_scroll_start,
                R.attr.drag_start_mode,
                R.attr.drop_animation_duration,
                R.attr.fling_handle_id,
                R.attr.float_alpha,
                R.attr.float_background_color,
                R.attr.max_drag_scroll_speed,
                R.attr.remove_animation_duration,
                R.attr.remove_enabled,
                R.attr.remove_mode,
                R.attr.slide_shuffle_speed,
                R.attr.sort_enabled,
                R.attr.track_drag_sort,
                R.attr.use_default_controller
        )

        @JvmField
        val bannerAttrs = intArrayOf(
                R.attr.actionStr,
                R.attr.bannerType,
                R.attr.customLayoutId,
                R.attr.descriptionStr,
                R.attr.descriptionStyle,
                R.attr.dismissableImage,
                R.attr.hideAction,
                R.attr.hideDescription,
                R.attr.hideTitle,
                R.attr.image,
                R.attr.imagePlacement,
                R.attr.leftButtonText,
                R.attr.rightButtonText,
                R.attr.textPlacement,
                R.attr.titleStr,
                R.attr.titleStyle
        )

        @JvmField
        val passwordToggleAttrs = intArrayOf(
                R.attr.passwordHideShow,
                R.attr.passwordRevealTint
        )

        @JvmField
        val itemTemplateAttrs = intArrayOf(
                R.attr.item_template,
                R.attr.items_count
        )

        @JvmField
        val drawableStackAttrs = intArrayOf(
                R.attr.bottomDrawable,
                R.attr.maxWidth,
                R.attr.topDrawable
        )

        @JvmField
        val rangeAttrs = intArrayOf(
                R.attr.max,
                R.attr.min,
                R.attr.titleRes
        )

        /**
         * Lists only framework attributes: textSize at 0, textStyle at 1, textColor at 2 and
         * textColorLink at 3.
         */
        @JvmField
        val textAppearanceAttrs = intArrayOf(
                android.R.attr.textSize,
                android.R.attr.textStyle,
                android.R.attr.textColor,
                android.R.attr.textColorLink
        )

        @JvmField
        val flexLayoutAttrs = intArrayOf(
                R.attr.alignContent,
                R.attr.alignItems,
                R.attr.dividerDrawable,
                R.attr.dividerDrawableHorizontal,
                R.attr.dividerDrawableVertical,
                R.attr.flexDirection,
                R.attr.flexWrap,
                R.attr.justifyContent,
                R.attr.maxLine,
                R.attr.showDivider,
                R.attr.showDividerHorizontal,
                R.attr.showDividerVertical
        )

        @JvmField
        val flexChildAttrs = intArrayOf(
                R.attr.layout_alignSelf,
                R.attr.layout_flexBasisPercent,
                R.attr.layout_flexGrow,
                R.attr.layout_flexShrink,
                R.attr.layout_maxHeight,
                R.attr.layout_maxWidth,
                R.attr.layout_minHeight,
                R.attr.layout_minWidth,
                R.attr.layout_order,
                R.attr.layout_wrapBefore
        )

        @JvmField
        val floatLabelAttrs = intArrayOf(
                R.attr.floatLabelSidePadding,
                R.attr.floatLabelTextAppearance
        )

        @JvmField
        val flowSpacingAttrs = intArrayOf(
                R.attr.itemSpacing,
                R.attr.lineSpacing
        )

        @JvmField
        val switchAttrs = intArrayOf(
                R.attr.switch_check,
                R.attr.switch_check_color,
                R.attr.switch_disable,
                R.attr.switch_switchColor,
                R.attr.switch_uncheck_color
        )

        @JvmField
        val gradientAttrs = intArrayOf(
                R.attr.angle,
                R.attr.endColor,
                R.attr.startColor
        )

        @JvmField
        val contingencyAttrs = intArrayOf(
                R.attr.contingencyAction,
                R.attr.optionalChildId
        )

        @JvmField
        val calendarViewAttrs = intArrayOf(
                R.attr.mcv_arrowColor,
                R.attr.mcv_dateTextAppearance,
                R.attr.mcv_firstDayOfWeek,
                R.attr.mcv_headerTextAppearance,
                R.attr.mcv_leftArrowMask,
                R.attr.mcv_monthLabels,
                R.attr.mcv_rightArrowMask,
                R.attr.mcv_selectionColor,
                R.attr.mcv_showOtherDates,
                R.attr.mcv_tileSize,
                R.attr.mcv_weekDayLabels,
                R.attr.mcv_weekDayTextAppearance
        )

        @JvmField
        val progressSpinnerAttrs = intArrayOf(
                R.attr.mps_background_color,
                R.attr.mps_foreground_color,
                R.attr.mps_strokeWidth
        )

        @JvmField
        val tabPickerAttrs = intArrayOf(
                R.attr.mtpv_numbersBackgroundColor,
                R.attr.mtpv_numbersSelectorColor,
                R.attr.mtpv_numbersTextColor
        )

        /**
         * A single-entry array, so its only attribute is read at index 0.
         */
        @JvmField
        val scrollHeightAttrs = intArrayOf(R.attr.scroll_maxHeight)

        @JvmField
        val relativeLayoutAttrs = intArrayOf(
                R.attr.maxRelativeLayoutHeight,
                R.attr.relativePadToBound
        )

        @JvmField
        val frameLayoutAttrs = intArrayOf(
                R.attr.frameLandscapeOnly,
                R.attr.framePadToBound,
                R.attr.frameTabletOnly,
                R.attr.maxFrameLayoutWidth
        )

        @JvmField
        val linearLayoutAttrs = intArrayOf(
                R.attr.linearLandscapeOnly,
                R.attr.linearPadToBound,
                R.attr.maxLinearLayoutEnforceHeightInTabletOnly,
                R.attr.maxLinearLayoutEnforceWidthInTabletOnly,
                R.attr.maxLinearLayoutHeight,
                R.attr.maxLinearLayoutWidth,
                R.attr.maxLinearLayoutWidthLandscape,
                R.attr.maxLinearLayoutWidthPortrait
        )

        @JvmField
        val relativeWidthAttrs = intArrayOf(
                R.attr.maxRelativeLayoutWidth,
                R.attr.relativeLandscapeOnly,
                R.attr.relativePadToBound
        )

        @JvmField
        val circleCornerAttrs = intArrayOf(
                R.attr.border_color_circle,
                R.attr.border_width_circle,
                R.attr.corner_bottom_left_radius,
                R.attr.corner_bottom_right_radius,
                R.attr.corner_radius_circle,
                R.attr.corner_top_left_radius,
                R.attr.corner_top_right_radius,
                R.attr.inner_border_color,
                R.attr.inner_border_width,
                R.attr.is_circle,
                R.attr.is_cover_src,
                R.attr.mask_color
        )

        @JvmField
        val swipeableAttrs = intArrayOf(
                R.attr.enforceHeightInPortraitOnly,
                R.attr.maxHeight,
                R.attr.swipeable
        )

        @JvmField
        val pagerTabStripAttrs = intArrayOf(
                R.attr.pstsDisableText,
                R.attr.pstsDividerColor,
                R.attr.pstsDividerPadding,
                R.attr.pstsDrawDivider,
                R.attr.pstsIndicatorColor,
                R.attr.pstsIndicatorHeight,
                R.attr.pstsIndicatorWidth,
                R.attr.pstsIndicatorWrap,
                R.attr.pstsMaxWidth,
                R.attr.pstsScrollOffset,
                R.attr.pstsShouldExpand,
                R.attr.pstsTabBackground,
                R.attr.pstsTabPaddingLeftRight,
                R.attr.pstsTextAllCaps,
                R.attr.pstsTextColor,
                R.attr.pstsTextSelectedStyle,
                R.attr.pstsTextSize,
                R.attr.pstsTextUnselectedStyle,
                R.attr.pstsUnderlineColor,
                R.attr.pstsUnderlineHeight
        )

        @JvmField
        val captchaAttrs = intArrayOf(
                R.attr.captchaBorderColor,
                R.attr.captchaBorderRadius,
                R.attr.captchaBorderWidth,
                R.attr.captchaColor,
                R.attr.captchaLength,
                R.attr.captchaRadius,
                R.attr.captchaTextSize,
                R.attr.captchaViewPadding,
                R.attr.captchaViewSize,
                R.attr.captchaWidth
        )

        @JvmField
        val shareVisibilityAttrs = intArrayOf(R.attr.hideUnshare)

        @JvmField
        val selectableLevelAttrs = intArrayOf(
                R.attr.boldOnSelect,
                R.attr.showCurrentLevel,
                R.attr.useColorTheme
        )

        @JvmField
        val tapAnimationAttrs = intArrayOf(
                R.attr.animateOnTap,
                R.attr.endBackground,
                R.attr.ffbicon,
                R.attr.iconColor,
                R.attr.startBackground,
                R.attr.text,
                R.attr.textCenter,
                R.attr.textColor
        )

        @JvmField
        val iconBadgeAttrs = intArrayOf(
                R.attr.icon_bg,
                R.attr.icon_size,
                R.attr.icon_text,
                R.attr.icon_text_color,
                R.attr.rbv_icon,
                R.attr.selector
        )

        @JvmField
        val recipientFieldAttrs = intArrayOf(
                R.attr.recipientFieldTheme,
                R.attr.showRecentGroupChats,
                R.attr.willProvideThreadList
        )

        @JvmField
        val progressRingAttrs = intArrayOf(
                R.attr.currentProgress,
                R.attr.ringColor,
                R.attr.ringMaxProgress,
                R.attr.ringProgressColor,
                R.attr.ringWidth
        )

        @JvmField
        val frameAnimationAttrs = intArrayOf(
                R.attr.frameDuration,
                R.attr.framesCount,
                R.attr.pivotX,
                R.attr.pivotY
        )

        @JvmField
        val cornerRadiusAttrs = intArrayOf(R.attr.cornerRadius)

        /**
         * The framework scaleType id comes first at index 0, followed by five app attributes from
         * border_color at 1 to oval at 5.
         */
        @JvmField
        val roundedImageAttrs = intArrayOf(
                android.R.attr.scaleType,
                R.attr.border_color,
                R.attr.border_width,
                R.attr.corner_radius,
                R.attr.mutate_background,
                R.attr.oval
        )

        @JvmField
        val circleProgressAttrs = intArrayOf(
                R.attr.circleColor,
                R.attr.circleWidth,
                R.attr.maxProgress,
                R.attr.progress,
                R.attr.sectorColor,
                R.attr.sectorRadius,
                R.attr.startPosition
        )

        @JvmField
        val speedAttrs = intArrayOf(
                R.attr.speed,
                R.attr.targetHeight
        )

        @JvmField
        val segmentedProgressAttrs = intArrayOf(
                R.attr.spbStyle,
                R.attr.spb_background,
                R.attr.spb_color,
                R.attr.spb_colors,
                R.attr.spb_generate_background_with_colors,
                R.attr.spb_interpolator,
                R.attr.spb_mirror_mode,
                R.attr.spb_progressiveStart_activated,
                R.attr.spb_progressiveStart_speed,
                R.attr.spb_progressiveStop_speed,
                R.attr.spb_reversed,
                R.attr.spb_sections_count,
                R.attr.spb_speed,
                R.attr.spb_stroke_separator_length,
                R.attr.spb_stroke_width
        )

        @JvmField
        val splitHintAttrs = intArrayOf(
                R.attr.maxHeight,
                R.attr.maxWidth,
                R.attr.splitHintFontEnd,
                R.attr.splitHintFontStart
        )

        @JvmField
        val roundedCornerAttrs = intArrayOf(
                R.attr.adjustHeight,
                R.attr.cornerRadius,
                R.attr.rawSvgResId,
                R.attr.roundBottomCorners,
                R.attr.roundTopCorners
        )

        @JvmField
        val dragEdgeAttrs = intArrayOf(R.attr.dragFromEdge)

        @JvmField
        val underlineTextAttrs = intArrayOf(
                R.attr.roundedTextDrawable,
                R.attr.roundedTextDrawableLeft,
                R.attr.roundedTextDrawableMid,
                R.attr.roundedTextDrawableRight,
                R.attr.roundedTextHorizontalPadding,
                R.attr.roundedTextVerticalPadding,
                R.attr.underLinePosition,
                R.attr.underlineColor,
                R.attr.underlineEnable,
                R.attr.underlineHeight,
                R.attr.underlineOffset
        )

        @JvmField
        val removeMarginAttrs = intArrayOf(R.attr.removeFarLeftMargin)

        @JvmField
        val maxRowCountAttrs = intArrayOf(R.attr.maxRowCount)

        @JvmField
        val weightAttrs = intArrayOf(
                R.attr.landHeightWeightMax,
                R.attr.landHeightWeightMin,
                R.attr.landWidthWeightMax,
                R.attr.landWidthWeightMin,
                R.attr.portHeightWeightMax,
                R.attr.portHeightWeightMin,
                R.attr.portWidthWeightMax,
                R.attr.portWidthWeightMin
        )

        @JvmField
        val flowLayoutSpacingAttrs = intArrayOf(
                R.attr.alignRowBottom,
                R.attr.horizontalSpacing,
                R.attr.verticalSpacing
        )

        /**
         * A mutable process-wide value that starts as null; every caller sees and may overwrite
         * the same field.
         */
        @JvmField
        var sCachedValue: String? = null

        /**
         * A mutable process-wide flag that starts as false and is shared by all callers.
         */
        @JvmField
        var sFlag = false

        // Returns null if encryption fails.
        @JvmStatic
        fun encrypt3DES(key: String, data: ByteArray): ByteArray? {
            // Stays null unless every step through doFinal completes, which is how failures reach
            // the caller as null.
            var result: ByteArray? = null
            try {
                // The key string is turned into bytes with Kotlin's default UTF-8 charset, so a
                // key whose byte length DESede does not accept makes cipher.init throw, and the
                // catch below turns that into null.
                val secretKey = SecretKeySpec(key.toByteArray(), "DESede")
                // Both methods build the IV the same way, which is what lets decrypt3DES with the
                // same key reverse the output of encrypt3DES.
                val iv = IvParameterSpec(ByteArray(8))
                // PKCS5 padding always adds between 1 and 8 bytes, so output is the input length
                // rounded up to the next multiple of 8: 10 bytes become 16, and 16 bytes become
                // 24.
                val cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding")
                cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv)
                // doFinal runs the whole input in one pass; an empty array still yields one padded
                // 8-byte block.
                result = cipher.doFinal(data)
            } catch (e: Exception) {
            }

            return result
        }

        // Returns null if decryption fails.
        @JvmStatic
        fun decrypt3DES(key: String, data: ByteArray): ByteArray? {
            var result: ByteArray? = null
            try {
                // Same key derivation as encrypt3DES, so the two accept exactly the same key
                // strings.
                val secretKey = SecretKeySpec(key.toByteArray(), "DESede")
                val iv = IvParameterSpec(ByteArray(8))
                val cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding")
                cipher.init(Cipher.DECRYPT_MODE, secretKey, iv)
                // Input whose length is not a multiple of 8 or whose padding does not check out
                // throws here and ends as null; on success the padding is stripped, so 16
                // encrypted bytes can come back as 10.
                result = cipher.doFinal(data)
            } catch (e: Exception) {
            }

            return result
        }

        @JvmStatic
        fun deleteRecursively(directory: File): Boolean {
            // A path that does not exist returns false at once without touching anything.
            if (directory.exists()) {
                // listFiles gives null when the path is not a directory or cannot be listed; the
                // loop is skipped and only the path itself is deleted, so a plain file is removed
                // and its delete result returned.
                val files = directory.listFiles()
                if (files != null) {
                    for (file in files) {
                        if (file.isDirectory) {
                            // The recursive result is ignored; a failure deep down only shows up
                            // when the parent delete below fails because the parent is not empty.
                            deleteRecursively(file)
                        } else {
                            file.delete()
                        }
                    }
                }
                // The return value is that of this single delete, so true means the top path is
                // gone; for a tree where one file could not be removed, this call fails and false
                // is returned.
                return directory.delete()
            }

            return false
        }

        @JvmStatic
        fun createSyncEngine(version: Int, captureChanges: Boolean, wrapConflicts: Boolean): SyncEngine {
            // Only assigned in the wrapping branch; the basic branch never builds a business
            // engine.
            val businessEngine: BusinessEngine
            if (wrapConflicts) {
                // Version decides the engine type only when wrapping: 1800 and above get
                // CurrentBusinessEngine, so 1800 picks it while 1799 picks LegacyBusinessEngine.
                businessEngine = if (version >= 1800) {
                    CurrentBusinessEngine()
                } else {
                    LegacyBusinessEngine()
                }
                // captureChanges is passed through unchanged to whichever engine type is returned.
                return WrappedSyncEngine(businessEngine, captureChanges)
            } else {
                // With wrapConflicts false, version is never read, so any version gives the same
                // BasicSyncEngine.
                return BasicSyncEngine(captureChanges)
            }
        }

        @JvmStatic
        fun createDefaultConfig(escapeAmpersand: Boolean, removeSpanEmptyTags: Boolean, mergeSiblings: Boolean): EngineConfig {
            // Arguments are reordered for the constructor: mergeSiblings goes first, then
            // escapeAmpersand and removeSpanEmptyTags, and the fourth argument is always false;
            // callers of this method cannot set that fourth value.
            return DefaultEngineConfig(mergeSiblings, escapeAmpersand, removeSpanEmptyTags, false)
        }

        /**
         * Returns null when either the composer or its bridge is null, and otherwise the same
         * Builder that was handed to the bridge, so a non-null result means execute was called.
         */
        @JvmStatic
        fun runRichTextCommand(ce: RichTextComposerCe?, command: CeCommand, rawData: String?): Builder? {
            var builder: Builder? = null
            // Both null checks have to pass before a Builder exists, so no Builder is made when
            // the command cannot be sent.
            if (ce != null) {
                val controller = ce.bridge
                if (controller != null) {
                    builder = Builder(command)
                    // Raw data is attached only when given, and always before execute, so the
                    // bridge sees the complete builder.
                    if (rawData != null) {
                        builder.setRawData(rawData)
                    }
                    // The second and third arguments are fixed at true and null for every command
                    // sent through this method.
                    controller.execute(builder, true, null)
                }
            }
            return builder
        }

        /**
         * The cursor must already be positioned on a row and carry every column read for the
         * chosen mode; shared selects the shared-notebook column set, and the fields that exist
         * only in the other set are returned as null.
         */
        @JvmStatic
        fun readNotebookFromCursor(cursor: Cursor, shared: Boolean): Notebook {
            // For a shared row the notebook's own guid is read from notebook_guid, and the row's
            // guid column becomes linkedGuid below; for a normal row the guid column is the
            // notebook guid and linkedGuid is null.
            val guid: String? = cursor.getString(if (shared) cursor.getColumnIndex("notebook_guid") else cursor.getColumnIndex("guid"))
            val isLinked = shared
            val linkedGuid = if (isLinked) cursor.getString(cursor.getColumnIndex("guid")) else null
            val name: String? = cursor.getString(if (shared) cursor.getColumnIndex("share_name") else cursor.getColumnIndex("name"))
            // getIntOrNull is used wherever a missing value should stay null rather than become a
            // number; usn reads notebook_usn for shared rows and usn otherwise.
            val usn = CursorUtils.getIntOrNull(cursor, if (shared) "notebook_usn" else "usn")
            val dirtyColumnIndex = cursor.getColumnIndex("dirty")
            // Only an exact 1 counts as true; 0, 2 or any other stored value reads as false, and
            // the same rule applies to every flag read with == 1 below.
            val dirty = cursor.getInt(dirtyColumnIndex) == 1
            val stackColumnIndex = cursor.getColumnIndex("stack")
            val stack = cursor.getString(stackColumnIndex)
            // Offline availability is derived differently per mode: a shared row is available
            // offline when its sync_mode equals NotifyMode.ALL.value, a normal row when offline is
            // 1.
            val availableOffline = if (shared) cursor.getInt(cursor.getColumnIndex("sync_mode")) == NotifyMode.ALL.value
            else cursor.getInt(cursor.getColumnIndex("offline")) == 1
            // The published flag comes from published_to_business for shared rows and from
            // published otherwise.
            val publishedColumnIndex = if (shared) cursor.getColumnIndex("published_to_business") else cursor.getColumnIndex("published")
            val published = cursor.getInt(publishedColumnIndex) == 1
            // URI and description exist only for normal rows, so shared notebooks always carry
            // null for both.
            val publishedUri = if (shared) null else cursor.getString(cursor.getColumnIndex("published_uri"))
            val publishedDescription = if (shared) null else cursor.getString(cursor.getColumnIndex("published_description"))
            val noteCount = CursorUtils.getIntOrNull(cursor, "note_count")
            // nb_order is read with getLong and is not null-aware, unlike the values read through
            // getIntOrNull.
            val nbOrder = cursor.getLong(cursor.getColumnIndex("nb_order"))
            // Shared rows get null for deleted rather than false, so callers can tell a missing
            // flag from an undeleted notebook.
            var isDeleted: Boolean? = if (shared) null else {
                val deletedColumnIndex = cursor.getColumnIndex("deleted")
                cursor.getInt(deletedColumnIndex) == 1
            }
            // Size is likewise null for shared rows, and for normal rows may also be null when the
            // column value is null.
            val size = if (shared) null else {
                CursorUtils.getIntOrNull(cursor, "size")
            }
            // downloaded is read in both modes and follows the == 1 rule.
            val itemColumnIndex = cursor.getColumnIndex("downloaded")
            val isDownloaded = cursor.getInt(itemColumnIndex) == 1
            var syncMode: Int? = null
            if (shared) {
                // sync_mode is read a second time here as a nullable number for shared rows;
                // normal rows keep null.
                syncMode = CursorUtils.getIntOrNull(cursor, "sync_mode")
            }
            // Permissions exist only for shared rows; normal rows always get null.
            val permissions = if (shared) CursorUtils.getIntOrNull(cursor, "permissions") else null
            val nameStringGroupColumnIndex = cursor.getColumnIndex("name_string_group")
            val nameStringGroup = cursor.getString(nameStringGroupColumnIndex)
            val nameNumVal = CursorUtils.getIntOrNull(cursor, "name_num_val")
            val stackStringGroupColumnIndex = cursor.getColumnIndex("stack_string_group")
            val stackStringGroup = cursor.getString(stackStringGroupColumnIndex)
            val stackNumVal = CursorUtils.getIntOrNull(cursor, "stack_num_val")

            // Arguments are passed by position, so their order must match the Notebook constructor
            // exactly; swapping two values of the same type, such as publishedUri and
            // publishedDescription, would compile and silently store them in the wrong fields.
            return Notebook(
                    guid,
                    shared,
                    linkedGuid,
                    name,
                    usn,
                    dirty,
                    stack,
                    availableOffline,
                    published,
                    publishedUri,
                    publishedDescription,
                    noteCount,
                    nbOrder,
                    isDeleted,
                    size,
                    isDownloaded,
                    syncMode,
                    permissions,
                    nameStringGroup,
                    nameNumVal,
                    stackStringGroup,
                    stackNumVal
            )
        }

        @JvmStatic
        fun getPermissionsForGroup(group: String): List<String> {
            // A fresh list is built on each call, so callers may change it without affecting later
            // results.
            val result: MutableList<String> = ArrayList<String>()

            // Matching is by string equality on the group name; any group not listed falls through
            // every branch and an empty list is returned.
            when (group) {
                Manifest.permission_group.STORAGE -> {
                    result.add("android.permission.READ_EXTERNAL_STORAGE")
                    result.add("android.permission.WRITE_EXTERNAL_STORAGE")
                }

                Manifest.permission_group.SMS -> {
                    result.add("android.permission.SEND_SMS")
                    result.add("android.permission.RECEIVE_SMS")
                    result.add("android.permission.READ_SMS")
                    result.add("android.permission.RECEIVE_WAP_PUSH")
                    result.add("android.permission.RECEIVE_MMS")
                }

                Manifest.permission_group.PHONE -> {
                    result.add("android.permission.READ_PHONE_NUMBERS")
                    result.add("android.permission.CALL_PHONE")
                    result.add("com.android.voicemail.permission.ADD_VOICEMAIL")
                    result.add("android.permission.USE_SIP")
                    result.add("android.permission.ANSWER_PHONE_CALLS")
                    result.add("android.permission.ACCEPT_HANDOVER")
                }

                Manifest.permission_group.MICROPHONE -> {
                    result.add("android.permission.RECORD_AUDIO")
                }

                Manifest.permission_group.CAMERA -> {
                    result.add("android.permission.CAMERA")
                }

                "android.permission-group.SENSORS" -> {
                    // This branch matches the sensors group by its literal name and returns three
                    // permissions, body sensors first.
                    result.add("android.permission.BODY_SENSORS")
                    result.add("android.permission.USE_FINGERPRINT")
                    result.add("android.permission.USE_BIOMETRIC")
                }

                // The location group expands to coarse then fine location, in that order.
                Manifest.permission_group.LOCATION -> {
                    result.add("android.permission.ACCESS_COARSE_LOCATION")
                    result.add("android.permission.ACCESS_FINE_LOCATION")
                }

                "android.permission.ACCESS_FINE_LOCATION" -> {
                    // This case takes a permission name instead of a group name and returns just
                    // that permission, so passing it yields a one-item list while the LOCATION
                    // group yields two.
                    result.add("android.permission.ACCESS_FINE_LOCATION")
                }

                Manifest.permission_group.CALENDAR -> {
                    result.add("android.permission.READ_CALENDAR")
                    result.add("android.permission.WRITE_CALENDAR")
                }

                Manifest.permission_group.CONTACTS -> {
                    result.add("android.permission.READ_CONTACTS")
                    result.add("android.permission.WRITE_CONTACTS")
                    result.add("android.permission.GET_ACCOUNTS")
                }
            }

            // Order in the list follows the order of the add calls in the matched branch; for
            // STORAGE that is read before write.
            return result
        }
    }
}
