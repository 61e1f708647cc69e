package app.voice.api

import com.google.gson.s_2
import com.obnevio.library.bean.CommonResponse
import cw.a_2
import cw.i_2
import cw.k_2
import cw.o_2
import vo.t_2

interface VoiceApi {

    @k_2("Content-Type: application/json")
    @o_2("/third/voice/api/voice/createVoiceConverterTextTask")
    fun createVoiceConverterTextTask(@i_2("auth") auth: String, @a_2 body: s_2): t_2<CommonResponse>


    @k_2("Content-Type: application/json")
    @o_2("/third/voice/api/voice/reportNoteWithVoice")
    fun reportNoteWithVoice(@i_2("auth") auth: String, @a_2 body: s_2): t_2<CommonResponse>

}
