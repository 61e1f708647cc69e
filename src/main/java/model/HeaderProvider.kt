package model

import com.bumptech.glide.load.model.Headers

/** Request headers for image loads: [headers] gives them, each time a load starts. */
interface HeaderProvider : Headers {
    fun headers(): Map<String, String>

    override fun getHeaders(): Map<String, String> = headers()
}
