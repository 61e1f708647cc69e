/*
 * Decides, from remote config flags and time windows, whether three entry points should appear: a
 * red point, a swapped entrance icon and a popup. Each public check reads its show flag first,
 * then its start and end strings through isInTimeRange. The icon and popup checks then parse a
 * JSON of image URLs and store the picked values in this object's fields. Persistent prefs
 * remember the last seen window or JSON, so a changed campaign resets its show counters. The URL,
 * changeLong, count and interval fields are assigned only by the matching check, so callers must
 * run that check before reading them.
 */
package com.obnevio.discoveryinxiang

import android.text.TextUtils
import com.evernote.Evernote
import com.evernote.Pref
import app.config.ConfigManager
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import logging.Logger2 as Logger
import org.json.JSONObject

object EverHubEntranceConfig {

    /*基础图*/
    var unselectedIconUrl: String = ""
        private set
    /**
     * Like unselectedIconUrl, this is assigned only by shouldShowEntranceIcon, and it is cleared
     * to empty when the source JSON fails to parse.
     */
    var selectedIconUrl: String = ""
        private set
    /**
     * This field and landscapeUrl are assigned only by shouldShowPopup.
     */
    var portraitUrl: String = ""
        private set
    var landscapeUrl: String = ""
        private set
    /**
     * Milliseconds from the moment shouldShowEntranceIcon ran until the icon window's end time.
     */
    var changeLong: Long = 0
        private set

    /*配置*/
    var totalPopupCount: Int = 0
        private set
    /**
     * Shared by isInTimeRange and shouldShowEntranceIcon. Text that does not begin in this layout
     * throws when parsed, and the empty config default is one such case.
     */
    private val dateFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
    /**
     * Derived from the configured interval multiplied by 60, and used as minutes when
     * shouldShowPopup compares the time since the last dismiss.
     */
    var popupIntervalMinutes: Long = 0L
        private set

    /**
     * Returns true only while the flag is on, now lies inside the configured window, and the
     * stored show count is still 0.
     */
    fun shouldShowRedPoint(): Boolean {
        val showRedPoint =
            ConfigManager.getInstance().getConfig("everhub_entrance_red_show", false)
        if (Logger.isLoggable(4, null)) {
            Logger.log(
                4,
                null,
                null,
                StringBuilder().append("[SCAN_PEN] - ")
                    .append(
                        (
                            "redPoint: " +
                                "showRedPoint = " + showRedPoint
                            )
                    )
                    .toString()
            )
        }
        if (!showRedPoint) return false

        // The pref holds the last accepted window as "start/end", so element 0 is the saved start
        // and element 1 the saved end.
        val rer =
            Pref.EVERHUB_RED_POINT_START_END.value().split("/") // Save nct format "startTime/endTime"
        val savedStartTime: String = rer[0]
        val savedEndTime: String = rer[1]

        val currentStartTime =
            ConfigManager.getInstance().getConfig("everhub_entrance_red_start", "")
        val currentEndTime =
            ConfigManager.getInstance().getConfig("everhub_entrance_red_end", "")
        val isEffective = isInTimeRange(currentStartTime, currentEndTime)

        if (Logger.isLoggable(4, null)) {
            Logger.log(
                4,
                null,
                null,
                StringBuilder().append("[SCAN_PEN] - ")
                    .append(
                        ("redPoint: " +
                            "startTime = " + currentStartTime + ", endTime = " + currentEndTime + ", isEffective = " + isEffective)
                    )
                    .toString()
            )
        }
        if (!isEffective) return false


        // A window that differs from the stored one counts as a new campaign. The pair is saved
        // and the count reset, so a red point already shown for the old window can show once more.
        if (currentStartTime != savedStartTime || currentEndTime != savedEndTime) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(
                    4,
                    null,
                    null,
                    "[SCAN_PEN] - redPoint: new value"
                )
            }

            Pref.EVERHUB_RED_POINT_START_END.set("$currentStartTime/$currentEndTime")
            //Start time change ,show count clear. Let's show it at least one time.
            Pref.EVERHUB_RED_POINT_SHOW_COUNT.set(0)
        }

        // This method only reads the count and never raises it, so it keeps returning true on
        // every call until the count reaches 1.
        val redPointHasShowCount: Int = Pref.EVERHUB_RED_POINT_SHOW_COUNT.value()
        //Show only once
        if (redPointHasShowCount >= 1) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(
                    4,
                    null,
                    null,
                    "[SCAN_PEN] - redPoint: already shown"
                )
            }
            return false
        }
        return true
    }

    /**
     * If either string fails to parse, including the empty config default, the result is false.
     * For example, start 10:00, end 12:00 and now 11:30 gives true, while an end earlier than the
     * start gives false.
     */
    private fun isInTimeRange(startTimeString: String, endTimeString: String): Boolean {
        val currentTime: Calendar = Calendar.getInstance()
        val currentTimeDate: Date = currentTime.time
        val startTimeDate: Date
        val endTimeDate: Date
        try {
            startTimeDate = dateFormat.parse(startTimeString)
        } catch (e: Exception) {
            e.printStackTrace()

            return false
        }
        try {
            endTimeDate = dateFormat.parse(endTimeString)
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
        // Calendar.after and before are strict, so this check lets a now that equals a boundary to
        // the millisecond count as inside.
        if (currentTimeDate.time == startTimeDate.time || currentTimeDate.time == endTimeDate.time) {
            return true
        }
        val start: Calendar = Calendar.getInstance()
        start.time = startTimeDate
        val end: Calendar = Calendar.getInstance()
        end.time = endTimeDate
        return currentTime.after(start) && currentTime.before(end)
    }

    /**
     * Requires the flag, an active window, a non-empty source JSON that yields both URLs, and an
     * end time still in the future. Along the way it assigns the URL fields, changeLong and the
     * stored icon JSON.
     */
    fun shouldShowEntranceIcon(): Boolean {
        val changeIcon =
            ConfigManager.getInstance().getConfig("everhub_entrance_icon_show", false)
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, StringBuilder().append("[SCAN_PEN] - ").append("entranceIcon: changeIcon = $changeIcon").toString())
        }
        if (!changeIcon) return false

        val startTime =
            ConfigManager.getInstance().getConfig("everhub_entrance_icon_start", "")
        val endTime =
            ConfigManager.getInstance().getConfig("everhub_entrance_icon_end", "")

        val isEffective = isInTimeRange(startTime, endTime)
        if (Logger.isLoggable(4, null)) {
            Logger.log(
                4,
                null,
                null,
                StringBuilder().append("[SCAN_PEN] - ")
                    .append("entranceIcon: startTime = $startTime, endTime = $endTime, isEffective = $isEffective")
                    .toString()
            )
        }

        if (!isEffective) return false

        val sourceUrl = ConfigManager.getInstance().getConfig(
            "everhub_entrance_icon_sourceurl",
            ""
        )

        if (TextUtils.isEmpty(sourceUrl)) {
            return false
        }

        // A missing key makes this chain throw, and the catch absorbs it. After a parse error the
        // URLs are cleared, so the empty check below rejects them.
        try {
            val sourceUrlJsonObject = JSONObject(sourceUrl)
            // The chosen density bucket is the second key in the lookup path below.
            val iconSize = getIconSize()

            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, StringBuilder().append("[SCAN_PEN] - ").append("IconSize iconSize = $iconSize").toString())
            }

            // The path is state, then size, then "light", then "phone". For example, on a 420 dpi
            // device the unselected URL comes from {"unselected":{"2x":{"light":{"phone":...}}}}.
            unselectedIconUrl = sourceUrlJsonObject.optJSONObject("unselected")
                .optJSONObject(iconSize).optJSONObject("light").optString("phone")
            selectedIconUrl = sourceUrlJsonObject.optJSONObject("selected").optJSONObject(iconSize)
                .optJSONObject("light").optString("phone")

        } catch (e: Exception) {
            e.printStackTrace()
            unselectedIconUrl = ""
            selectedIconUrl = ""
        }

        if (Logger.isLoggable(4, null)) {
            Logger.log(
                4,
                null,
                null,
                StringBuilder().append("[SCAN_PEN] - ")
                    .append("entranceIcon: unselectedUrl = $unselectedIconUrl, selectedUrl = $selectedIconUrl").toString()
            )
        }

        // Both URLs must be present. One empty value, or both cleared by the catch, rejects the
        // icon.
        if (unselectedIconUrl.isEmpty() || selectedIconUrl.isEmpty()) {
            return false
        }

        // The accepted JSON is written only when it differs from the stored one.
        if (sourceUrl != Pref.EVERHUB_ENTRANCE_ICON_URL.value()) {
            Pref.EVERHUB_ENTRANCE_ICON_URL.set(sourceUrl)
        }

        val endTimeDate: Date
        try {
            endTimeDate = dateFormat.parse(endTime)
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }

        val currentTimeDate: Date = Date()

        // For example, an end 30 minutes away gives about 1,800,000. The window check already
        // passed, so when now equals the end exactly this is 0 and the method returns false.
        changeLong = endTimeDate.time - currentTimeDate.time

        if (Logger.isLoggable(4, null)) {
            Logger.log(
                4,
                null,
                null,
                StringBuilder().append("[SCAN_PEN] - ")
                    .append("entranceIcon: changeLong = $changeLong").toString()
            )
        }

        if (changeLong > 0) {
            return true
        }

        return false
    }

    /**
     * 根据屏幕密度选择图标尺寸
     */
    private fun getIconSize(): String {
        // Density buckets: 640 or more gives "4x", 480 to 639 "3x", 320 to 479 "2x", and anything
        // lower "1x", so 420 dpi maps to "2x".
        val context = Evernote.getAppContext()
        val displayMetrics = context.resources.displayMetrics
        val densityDpi = displayMetrics.densityDpi

        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, StringBuilder().append("[SCAN_PEN] - ").append("IconSize densityDpi = $densityDpi").toString())
        }

        return when {
            densityDpi >= 640 -> "4x"
            densityDpi >= 480 -> "3x"
            densityDpi >= 320 -> "2x"
            else -> "1x"
        }
    }

    /**
     * Gates the popup on the flag, the window, a JSON yielding both URLs, the remaining show
     * count, the shown flag, and the time since the last dismiss. It also assigns portraitUrl,
     * landscapeUrl, totalPopupCount and popupIntervalMinutes.
     */
    fun shouldShowPopup(): Boolean {
        val showPopup =
            ConfigManager.getInstance().getConfig("everhub_pop_show", false)

        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, StringBuilder().append("[SCAN_PEN] - ").append("popup: showPopup = $showPopup").toString())
        }

        if (!showPopup) return false

        val currentStartTime =
            ConfigManager.getInstance().getConfig("everhub_pop_start", "")
        val currentEndTime =
            ConfigManager.getInstance().getConfig("everhub_pop_end", "")

        val isEffective = isInTimeRange(currentStartTime, currentEndTime)

        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null,
                    StringBuilder()
                    .append("[SCAN_PEN] - ")
                    .append("popup: " +
                            "startTime = " + currentStartTime +
                            ", endTime = " + currentEndTime +
                            ", isEffective = " + isEffective)
                    .toString()
            )
        }
        if (!isEffective) return false
        val sourceUrl = ConfigManager.getInstance().getConfig(
            "everhub_pop_sourceurl",
            ""
        )

        if (TextUtils.isEmpty(sourceUrl)) {
            return false
        }

        try {
            val jsonObject = JSONObject(sourceUrl)
            // The popup always reads the "3x" images, unlike the icon, which picks a size from
            // screen density.
            portraitUrl = jsonObject
                .optJSONObject("portrait")
                .optJSONObject("3x")
                .optJSONObject("light")
                .optString("phone")

            landscapeUrl = jsonObject
                .optJSONObject("landscape")
                .optJSONObject("3x")
                .optJSONObject("light")
                .optString("phone")
        } catch (e: Exception) {
            e.printStackTrace()
            portraitUrl = ""
            landscapeUrl = ""
        }

        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null,
                StringBuilder()
                    .append("[SCAN_PEN] - ")
                    .append("popup: portraitUrl = $portraitUrl, landscapeUrl = $landscapeUrl")
                    .toString()
            )
        }

        if (portraitUrl.isEmpty() || landscapeUrl.isEmpty()) {
            return false
        }

        // A new popup JSON starts a new campaign. Resetting the dismiss time, show count and shown
        // flag lets the popup appear again up to the configured count.
        if (sourceUrl != Pref.EVERHUB_POPUP_ICON_URL.value()) {
            Pref.EVERHUB_POPUP_ICON_URL.set(sourceUrl)

            Pref.EVERHUB_POPUP_LAST_DISMISS_TIME.set(0L)
            Pref.EVERHUB_POPUP_SHOW_COUNT.set(0)
            Pref.EVERHUB_POPUP_SHOW.set(false)
        }

        val hasShowCount = Pref.EVERHUB_POPUP_SHOW_COUNT.value()

        // With a configured count of 0 or less, hasShowCount >= totalCount already holds at 0, so
        // the popup never shows.
        val totalCount: Int = (
                ConfigManager.getInstance()
                    .getConfig("everhub_pop_count", 0)
                ).toInt()

        totalPopupCount = totalCount
        val interval = ConfigManager.getInstance()
            .getConfig("everhub_pop_interval", "").toFloatOrNull() ?: 0f

        // The config value is multiplied by 60, so "1.5" gives 90. A missing or non-numeric value
        // becomes 0, which leaves only the count and the shown flag gating the popup.
        popupIntervalMinutes = (interval * 60).toLong()

        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null,
                    StringBuilder()
                    .append("[SCAN_PEN] - ")
                    .append("popup: " +
                        "hasShowCount = " + hasShowCount +
                        ", totalCount = " + totalCount +
                        ", interval = " + popupIntervalMinutes)
                    .toString()
            )
        }

        if (hasShowCount >= totalCount) {
            return false
        }

        val popupShow = Pref.EVERHUB_POPUP_SHOW.value()

        // While the shown flag is set, no popup is offered. In this object, only a change of
        // source JSON clears the flag.
        if (popupShow) {
            return false
        }

        val lastDismissTime = Pref.EVERHUB_POPUP_LAST_DISMISS_TIME.value()
        val currentTime = Date().time
        // More than the interval must have passed since the last dismiss; for example, 90 minutes
        // needs over 5,400,000 ms. After a reset the dismiss time is 0, so the gap is the full
        // epoch time.
        val isTimeInterval = currentTime - lastDismissTime > popupIntervalMinutes * 60 * 1000

        return isTimeInterval
    }
}
