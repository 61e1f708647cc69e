/*
 * Keeps the library screen's selection state in one process-wide object: selected materials keyed
 * by material id, a current material, a multi-select flag and the options menu. toggleSelection
 * and clearSelection keep each Material's isSelected flag in step with the map, which
 * updateAddButtonState reads to enable the add menu item. The other methods format icons,
 * durations and file sizes.
 */
package app.library

import android.content.Context
import android.view.Menu
import android.widget.TextView
import com.evernote.util.StringUtils
import com.obnevio.eldaren.R
import com.obnevio.library.bean.Material
import extensions.setTextColorRes
import java.text.DecimalFormat
import java.util.Locale

internal object LibraryMaterialSelection {

    /**
     * The JVM getter is renamed because the default name getSelectedMaterials would clash with the
     * explicit getSelectedMaterials function below.
     */
    @get:JvmName("selectedMaterialsMap")
    val selectedMaterials = hashMapOf<String, Material>()
    private val sizeFormat = DecimalFormat("#.##")

    private var multiSelectMode = false
    private var optionsMenu: Menu? = null

    /**
     * 获取材料资源库缩略图查看模式
     * @param viewType ViewType
     */
    fun getViewSwitchIcon(viewType: ViewType): Int {
        return  when (viewType) {
            ViewType.GRID -> R.drawable.vd_library_switch_grid
            ViewType.LIST -> R.drawable.vd_library_switch_list
            else -> throw NoWhenBranchMatchedException()
        }
    }

    /** The icon for a view mode as the screens keep it (a ViewType id). */
    fun getViewSwitchIcon(viewMode: Int): Int = getViewSwitchIcon(ViewType.fromId(viewMode))

    /**
     * Keyed by materialId, so selecting a second object with the same id replaces the first;
     * selecting a material whose id is null throws on the !!.
     */
    fun toggleSelection(material: Material) {
        if (material.isSelected) {
            material.isSelected = false
            selectedMaterials.remove(material.materialId)
        } else {
            material.isSelected = true
            selectedMaterials[material.materialId!!] = material
        }
    }

    /**
     * Matched ignoring case, in order: empty text, image, audio and video names, then the four
     * document types; e.g. "PDF" gets the pdf icon, anything unmatched the generic one.
     */
    fun getFileIconResId(extension: String): Int {
        if (StringUtils.isEmptyText(extension)) {
            return R.drawable.vd_library_icon_normal_file
        }

        if (ImageType.values().any { extension.equals(it.typeName, true) }) {
            return R.drawable.vd_library_icon_photo
        }
        if (AudioFormat.values().any { extension.equals(it.typeName, true) }) {
            return R.drawable.vd_library_icon_audio
        }
        if (VideoFormat.values().any { extension.equals(it.typeName, true) }) {
            return R.drawable.ic_library_video_thumbnail
        }

        return when {
            extension.equals(SupportFileFormat.FORMAT_PDF.typeName, true) -> R.drawable.vd_library_icon_pdf
            extension.equals(SupportFileFormat.FORMAT_PPT.typeName, true) -> R.drawable.vd_library_icon_powerpoint
            extension.equals(SupportFileFormat.FORMAT_XLS.typeName, true) -> R.drawable.vd_library_icon_excel
            extension.equals(SupportFileFormat.FORMAT_DOC.typeName, true) -> R.drawable.vd_library_icon_word
            else -> R.drawable.vd_library_icon_normal_file
        }
    }

    /**
     * 时间格式化
     * @param duration 总时间，单位秒
     * @return String 格式化后时间
     */
    fun formatDuration(duration: Long): String {
        // 计算总秒数
        val totalSeconds: Long = duration

        // 计算小时、分钟、秒
        val hours = totalSeconds / 3600
        // E.g. 3725 s gives 1 h, 2 min, 5 s, printed as 01:02:05; 125 s prints as 02:05, 45 s as
        // 00:45, and zero or negative totals as 00:00.
        val minutes = (totalSeconds % 3600) / 60
        val seconds = totalSeconds % 60

        // 格式化输出
        return when {
            hours > 0 -> String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds)
            minutes > 0 -> String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds)
            seconds > 0 -> String.format(Locale.getDefault(), "00:%02d", seconds)
            else -> "00:00"
        }
    }

    /**
     * 获取数据大小，自动转换单位
     * @return String: 返回格式化后的数据大小
     */
    fun formatFileSize(context: Context?, size: Long): String {
        return when {
            // Each branch divides by 1024 per step up, e.g. 1536 bytes becomes 1.5 with the KB
            // unit string, and 1000000 bytes becomes 976.56 with MB.
            size < 1024 -> "${sizeFormat.format(size.toFloat())} ${context?.getResources()?.getString(R.string.size_unit_bytes)}"
            size < 1024 * 1024 -> "${sizeFormat.format(size.toFloat() / 1024)} ${context?.resources?.getString(R.string.size_unit_kb)}"
            size < 1024 * 1024 * 1024 -> "${sizeFormat.format(size.toFloat() / 1024 / 1024)} ${context?.resources?.getString(R.string.size_unit_mb)}"
            // Written as a Long because 1024 to the fourth power does not fit in an Int; the byte,
            // KB and MB limits still do.
            size < 1024L * 1024 * 1024 * 1024 -> "${sizeFormat.format(size.toFloat() / 1024 / 1024 / 1024)} ${context?.resources?.getString(R.string.size_unit_gb)}"
            else -> "${sizeFormat.format(size.toFloat() / 1024 / 1024 / 1024 / 1024)} ${context?.resources?.getString(R.string.size_unit_tb)}"
        }
    }

    fun clearSelection() {
        // Reset the flags first; after clear the map no longer reaches these objects.
        for (material in selectedMaterials.values) {
            material.isSelected = false
        }
        selectedMaterials.clear()
    }

    private var currentMaterial: Material? = null

    fun getCurrentMaterial() = currentMaterial

    fun setCurrentMaterial(material: Material?) {
        currentMaterial = material
    }

    fun setOptionsMenu(menu: Menu?) {
        optionsMenu = menu
    }

    fun setMultiSelectMode(enable: Boolean) {
        multiSelectMode = enable
    }

    fun isMultiSelectMode() = multiSelectMode

    /** The same flag: set by screens that changed materials, so the next resume reloads. */
    fun shouldRefreshData() = multiSelectMode

    fun setSelectMode(enable: Boolean) = setMultiSelectMode(enable)

    fun getSelectedMaterials() = selectedMaterials

    /**
     * Does nothing until setOptionsMenu has supplied a menu that contains the add item; the item's
     * action view must exist or the !! throws.
     */
    fun updateAddButtonState() {
        val menu = optionsMenu ?: return
        val addItem = menu.findItem(R.id.library_main_add) ?: return
        val addBtn = addItem.actionView!!.findViewById<TextView>(R.id.add_btn)

        if (selectedMaterials.isEmpty()) {
            addItem.isEnabled = false
            addBtn.setTextColorRes(R.color.library_menu_gray)
            return
        }

        // Materials without a local file; the add item is enabled and green only when the
        // selection is non-empty and this is empty.
        val tmp = selectedMaterials.filterValues { !it.hasLocalFile }

        addItem.isEnabled = tmp.isEmpty()
        addBtn.setTextColorRes(if (tmp.isEmpty()) R.color.library_menu_green else R.color.library_menu_gray)
    }
}
