/*
 * Builds the ExoPlayer and its TextureView lazily on the first start, puts the texture view under
 * the controller and loads the stored url as a progressive source with the stored headers.
 * ExoPlayer state callbacks become integer play states that go only to the current controller.
 * setUrl must come before start, because start returns without doing anything while no url is set.
 * release drops the player and texture view, so the next start builds new ones.
 */
package com.evernote.player.core

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.TextureView
import android.widget.FrameLayout
import com.evernote.player.render.DefaultRenderViewFactory
import com.evernote.player.ui.SimpleVideoController
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import videoplayer.VideoPlayerFactory

/**
 * Video view playing a url through ExoPlayer into a render view, with a controller laid on top
 * that hears the play state (-1 error, 0 idle, 1 preparing, 3 playing, 4 paused, 5 completed,
 * 6 buffering).
 */
class SimpleVideoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private var renderViewFactory: DefaultRenderViewFactory = DefaultRenderViewFactory.instance
    private var playerFactory: VideoPlayerFactory = VideoPlayerFactory()
    private var controller: SimpleVideoController? = null
    private var player: SimpleExoPlayer? = null
    private var renderView: TextureView? = null
    private var url: String? = null
    private var headers: Map<String, String> = emptyMap()

    /**
     * One listener instance, so release can take off exactly the listener that start added.
     */
    private val listener = object : Player.Listener {
        override fun onPlaybackStateChanged(state: Int) {
            when (state) {
                Player.STATE_BUFFERING -> setPlayState(6)
                // READY covers both playing and paused, so playWhenReady picks between them: after
                // pause(), READY gives 4.
                Player.STATE_READY -> setPlayState(if (player?.playWhenReady == true) 3 else 4)
                Player.STATE_ENDED -> setPlayState(5)
                Player.STATE_IDLE -> setPlayState(0)
            }
        }

        override fun onIsPlayingChanged(isPlaying: Boolean) {
            // Limited to READY so that isPlaying turning false while buffering or at the end does
            // not replace 6 or 5 with 4.
            if (player?.playbackState == Player.STATE_READY) setPlayState(if (isPlaying) 3 else 4)
        }

        override fun onPlayerError(error: ExoPlaybackException) {
            setPlayState(-1)
        }
    }

    fun setRenderViewFactory(factory: DefaultRenderViewFactory) {
        renderViewFactory = factory
    }

    fun setPlayerFactory(factory: VideoPlayerFactory) {
        playerFactory = factory
    }

    fun setVideoViewController(videoViewController: SimpleVideoController) {
        // Only one controller overlay is kept, and the old one is taken out before the new one
        // goes in.
        controller?.let { removeView(it) }
        controller = videoViewController
        addView(videoViewController, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setUrl(url: String, headers: Map<String, String>) {
        this.url = url
        this.headers = headers
    }

    fun start() {
        val videoUrl = url ?: return
        // The player and texture view are made only when none exists, on the first start or the
        // first start after release; later starts reuse them and swap in a new source.
        val exoPlayer = player ?: playerFactory.createPlayer(context).also { created ->
            player = created
            val view = renderViewFactory.createRenderView(context)
            renderView = view
            // Index 0 keeps the texture view under any controller that was added earlier.
            addView(view, 0, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            created.setVideoTextureView(view)
            created.addListener(listener)
        }
        // The headers are sent as default request properties with every HTTP request this source
        // makes.
        val httpFactory = DefaultHttpDataSource.Factory().setDefaultRequestProperties(headers)
        val source = ProgressiveMediaSource.Factory(DefaultDataSourceFactory(context, httpFactory))
            .createMediaSource(Uri.parse(videoUrl))
        // Preparing (1) is pushed before prepare so the spinner shows before ExoPlayer reports its
        // first state.
        setPlayState(1)
        exoPlayer.setMediaSource(source)
        exoPlayer.prepare()
        exoPlayer.playWhenReady = true
    }

    fun resume() {
        // Before start or after release, player is null and this does nothing.
        player?.playWhenReady = true
    }

    fun pause() {
        player?.playWhenReady = false
    }

    fun release() {
        player?.let {
            it.removeListener(listener)
            it.release()
        }
        player = null
        renderView?.let { removeView(it) }
        renderView = null
        // State 0 hides the error, complete and spinner views in the controller.
        setPlayState(0)
    }

    private fun setPlayState(state: Int) {
        controller?.setPlayState(state)
    }
}
