package fragmentutil

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment

/** Sets this fragment's arguments to [args] (key to value) and returns it. */
fun <T : Fragment> T.withArgs(vararg args: Pair<String, Any?>): T {
    arguments = bundleOf(*args)
    return this
}
