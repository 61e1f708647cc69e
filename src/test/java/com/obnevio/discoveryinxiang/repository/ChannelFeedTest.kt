package com.obnevio.discoveryinxiang.repository

import android.os.Looper
import android.webkit.WebView
import com.evernote.client.StandInSignIn
import com.evernote.ui.HomePageActivity
import com.obnevio.discoveryinxiang.PreviewNoteWebActivity
import com.obnevio.discoveryinxiang.model.NotePagination
import com.obnevio.discoveryinxiang.model.SingleChannelRequest
import com.obnevio.eldaren.R
import kotlinx.coroutines.runBlocking
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import publish.DefaultPublishService
import java.time.Duration

/**
 * A discovery channel lists the notes that users published in its category from the publish screen, and nothing
 * while none is published there.
 */
@RunWith(RobolectricTestRunner::class)
class ChannelFeedTest {

    @get:Rule
    val signedIn = StandInSignIn("ann@example.com")

    private fun feed(categoryId: Int) = runBlocking {
        ChannelRepository.getCategoryById(SingleChannelRequest(categoryId, NotePagination().apply { pageSize = 10 }))!!
    }

    @Test
    fun aChannelListsTheNotesPublishedInItsCategory() {
        assertTrue(feed(4).blogNote.isEmpty())

        // The share menu's "publish to discovery" opens the publish screen on the service's preview page of the note.
        val screen = Robolectric.buildActivity(PreviewNoteWebActivity::class.java,
                PreviewNoteWebActivity.newIntent(RuntimeEnvironment.getApplication(), "n1")).setup().get()
        val web = shadowOf(screen.findViewById<WebView>(R.id.web_view))
        val page = web.lastLoadedUrl
        assertEquals(signedIn.server.url() + "/everhub/preview/n1", page)
        screen.findViewById<android.view.View>(R.id.publish).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("javascript:discoveryBridge.exec('publishBlogNote')", web.lastLoadedUrl)

        // No script runs here: do what the page's publishBlogNote does (its publish call, signed in by the auth
        // cookie) and hand the reply's code to the screen, as the page does.
        val http = OkHttpClient()
        val cookie = "auth=" + signedIn.account.info().authToken
        val html = http.newCall(Request.Builder().url(page).header("Cookie", cookie).build()).execute().body()!!.string()
        val call = Regex("fetch\\('([^']+)'").find(html)!!.groupValues[1]
        val form = FormBody.Builder().add("noteGuid", "n1").add("title", "Packing list")
                .add("description", "What to take").add("categoryId", "4").build()
        val reply = http.newCall(Request.Builder().url(signedIn.server.url() + call).header("Cookie", cookie).post(form)
                .build()).execute().body()!!.string()
        val code = JSONObject(reply).getJSONObject("commonResponse").getString("commonCode")
        val bridge = web.getJavascriptInterface("discoveryHandlers")
        bridge.javaClass.getDeclaredMethod("processPublishResult", String::class.java).apply { isAccessible = true }
                .invoke(bridge, code)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(screen.isFinishing)
        assertEquals(HomePageActivity::class.java.name,
                shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component!!.className)

        val life = feed(4)
        assertTrue(life.commonResponse.success)
        assertEquals("Packing list", life.blogNote.single().title)
        assertEquals("ann@example.com", life.blogNote.single().userNickname)
        assertTrue(feed(1).blogNote.isEmpty())

        // as the note's share screen unpublishes it
        var done = false
        DefaultPublishService().unpublish("ann@example.com", "n1", { done = true }, { throw AssertionError(it) })
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done) break
            Thread.sleep(50)
        }
        assertTrue(done)
        assertTrue(feed(4).blogNote.isEmpty())
    }
}
