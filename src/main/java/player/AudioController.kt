package player

import android.app.Activity
import com.evernote.util.ToastUtils

/** Acts on a transcription task the server accepted. */
class AudioController {

    // Reading chosen: the server's answer [data] for the created task is shown; the transcribed text arrives by sync later.
    fun perform(activity: Activity?, data: String) {
        if (data.isNotEmpty()) activity?.runOnUiThread { ToastUtils.showToast(data) }
    }
}
