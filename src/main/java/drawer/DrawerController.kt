package drawer

import android.view.Gravity
import androidx.drawerlayout.widget.DrawerLayout

/** Opens and closes the start drawer of a screen's [DrawerLayout]. */
class DrawerController(private val drawerLayout: DrawerLayout) {

    val isOpen: Boolean
        get() = drawerLayout.isDrawerOpen(Gravity.START)

    fun open() = drawerLayout.openDrawer(Gravity.START)

    fun close() = drawerLayout.closeDrawer(Gravity.START)
}
