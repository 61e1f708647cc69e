package app.panel

/** The height in pixels of the bottom panels of the editor, shared by the panels; 0 until a panel sets it. */
object PanelHeightStore {
    @JvmStatic
    var height = 0
}
