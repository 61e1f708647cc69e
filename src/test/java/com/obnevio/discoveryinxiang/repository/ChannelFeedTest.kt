package com.obnevio.discoveryinxiang.repository

import android.os.Looper
import com.evernote.client.StandInSignIn
import com.obnevio.discoveryinxiang.model.NotePagination
import com.obnevio.discoveryinxiang.model.SingleChannelRequest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import publish.DefaultPublishService
import standin.DiscoveryService

/** A discovery channel lists what users published in its category, and nothing once that is unpublished. */
@RunWith(RobolectricTestRunner::class)
class ChannelFeedTest {

    @get:Rule
    val signedIn = StandInSignIn("ann@example.com")

    private fun feed(categoryId: Int) = runBlocking {
        ChannelRepository.getCategoryById(SingleChannelRequest(categoryId, NotePagination().apply { pageSize = 10 }))!!
    }

    @Test
    fun aChannelListsThePublishedNotesOfItsCategory() {
        assertTrue(feed(4).blogNote.isEmpty())

        DiscoveryService.publish(signedIn.server, signedIn.user, "n1", "Packing list", "What to take", 4)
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
