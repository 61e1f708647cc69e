package videoplayer

import android.content.Context
import com.google.android.exoplayer2.SimpleExoPlayer

/**
 * Builds the ExoPlayer instance that a video view plays through.
 */
class VideoPlayerFactory {
    fun createPlayer(context: Context): SimpleExoPlayer = SimpleExoPlayer.Builder(context).build()
}
