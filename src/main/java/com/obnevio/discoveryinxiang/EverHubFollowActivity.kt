/*
 * Shows a paged list of followers or followed users. onCreate reads the type and encrypted user id
 * from the Intent, wires the list and a scroll listener, and loads the first page. loadPage sends
 * the current pageBreak cursor and passes the parsed reply to onPageLoaded on the UI thread.
 * onPageLoaded stores the next cursor and either replaces or extends the adapter's rows. Callers
 * start the screen through startForOwner, which also passes share data for the empty-fans prompt,
 * or through startForVisitor.
 */
package com.obnevio.discoveryinxiang

import com.evernote.util.ToastUtils
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.download.ResponseCallback
import com.evernote.share.model.ShareInfo
import com.evernote.util.ServiceLocator
import com.google.gson.Gson
import com.obnevio.discoveryinxiang.model.EverHubFollowListResponse
import com.obnevio.discoveryinxiang.model.EverHubShareUserInfo
import com.obnevio.discoveryinxiang.net.FollowRequests
import com.obnevio.discoveryinxiang.ui.adapter.EverHubFollowAdapter
import com.obnevio.discoveryinxiang.util.ImageUtils
import com.obnevio.eldaren.R
import network.HttpClient

/**
 * A user's fans (types 1 and 2) or the users they follow (types 3 and 4); odd types are the
 * owner's own lists, even types a visitor's view of someone else's. The list pages through the
 * discovery service with its pageBreak cursor. The owner's empty fans list offers to share the
 * home page instead.
 */
class EverHubFollowActivity : AppCompatActivity() {

    /**
     * One adapter serves the whole screen: the first page replaces its rows, and later pages
     * append to them.
     */
    private val adapter = EverHubFollowAdapter()
    /**
     * Defaults to 1, the owner's fans, when the Intent has no type; isFansList and the empty-list
     * share prompt both branch on it.
     */
    private var type = 1
    /**
     * Null for lists started by startForOwner, which puts no encrypted id, so their requests send
     * no encryptedUserId param.
     */
    private var encryptedUserId: String? = null
    /**
     * Cursor of the next page, and empty before the first reply; onPageLoaded reads it to tell the
     * first page from later ones.
     */
    private var pageBreak = ""
    /**
     * True while a request is in flight, so the many onScrolled calls of one gesture start only
     * one request.
     */
    private var loading = false
    /**
     * Cleared when a reply has an empty cursor, which stops any further loads from scrolling.
     */
    private var hasMore = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ever_hub_follow)
        type = intent.getIntExtra(EXTRA_TYPE, 1)
        encryptedUserId = intent.getStringExtra(EXTRA_ENCRYPTED_USER_ID)
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_title).setText(if (isFansList()) R.string.followers else R.string.following)
        val list = findViewById<RecyclerView>(R.id.follow_list)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // The next page loads once the footer row comes into view.
                val last = (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                // With 20 users plus the footer (itemCount 21), the load starts once position 20
                // is visible.
                if (hasMore && !loading && last >= adapter.itemCount - 1) {
                    loadPage()
                }
            }
        })
        // The first page goes out with an empty cursor.
        loadPage()
    }

    private fun isFansList() = type == 1 || type == 2

    private fun loadPage() {
        // Set before the call so that scroll events during it do not start a second request.
        loading = true
        val request = HttpClient.getInstance().newRequest()
        request.url(FollowRequests.buildRestUrl(
            if (isFansList()) "public/blog-user/follower/list" else "public/blog-user/following/list"))
        // Visitor lists also carry the signed-in account's auth token.
        request.addHeader("auth", ServiceLocator.accountManager().account.authToken)
        encryptedUserId?.let { request.addParam("encryptedUserId", it) }
        request.addParam("pagination.pageSize", PAGE_SIZE.toString())
        request.addParam("pagination.pageBreak", pageBreak)
        request.execute(object : ResponseCallback() {
            override fun onFailure(httpStatusCode: Int, respJson: String?) {
                // The flag is reset on the UI thread, where loadPage and the scroll listener read
                // it; pageBreak is untouched, so the next scroll to the end retries the same page.
                runOnUiThread {
                    loading = false
                    ToastUtils.showLong(R.string.net_error_retry_later)
                }
            }

            override fun onSuccess(httpStatusCode: Int, respJson: String?) {
                // A non-200 status, an empty body or unparsable JSON all become null, which
                // onPageLoaded reports as a network error; parsing happens before the switch to
                // the UI thread.
                val response = if (httpStatusCode == 200 && !respJson.isNullOrEmpty()) {
                    try {
                        Gson().fromJson(respJson, EverHubFollowListResponse::class.java)
                    } catch (e: Exception) {
                        null
                    }
                } else {
                    null
                }
                runOnUiThread { onPageLoaded(response) }
            }
        })
    }

    private fun onPageLoaded(response: EverHubFollowListResponse?) {
        loading = false
        // A failed page leaves pageBreak and hasMore as they were, so the page can be retried.
        if (response == null) {
            ToastUtils.showLong(R.string.net_error_retry_later)
            return
        }
        // Read before pageBreak is overwritten below: an empty cursor here means this reply is the
        // first page.
        val first = pageBreak.isEmpty()
        // A missing pagination object counts as an empty cursor, meaning no further pages.
        pageBreak = response.pagination?.pageBreak ?: ""
        // An empty cursor means the last page has come.
        hasMore = pageBreak.isNotEmpty()
        // The same follower field holds the rows for both the fans and the following endpoints;
        // null counts as an empty page.
        val users = response.follower ?: ArrayList()
        if (first) {
            adapter.setUsers(users, hasMore)
        } else {
            adapter.appendUsers(users, hasMore)
        }
        // Only type 1, the owner's own fans, with an empty first page, gets the share prompt.
        if (first && users.isEmpty() && type == 1) {
            showShareHomePage()
        }
    }

    private fun showShareHomePage() {
        // Visitor starts put no ShareInfo, so the prompt stays hidden for them.
        val shareInfo = intent.getSerializableExtra(EXTRA_SHARE_INFO) as ShareInfo? ?: return
        val shareUserInfo = intent.getSerializableExtra(EXTRA_SHARE_USER_INFO) as EverHubShareUserInfo?
        ImageUtils.getCardBitmap(intent)?.let { shareInfo.bmp = it }
        findViewById<View>(R.id.follow_share_homepage).apply {
            visibility = View.VISIBLE
            setOnClickListener { ShareUserHomePageActivity.launch(this@EverHubFollowActivity, shareInfo, shareUserInfo) }
        }
    }

    companion object {
        private const val EXTRA_TYPE = "extra_follow_type"
        private const val EXTRA_USER_ID = "extra_user_id"
        private const val EXTRA_ENCRYPTED_USER_ID = "extra_encrypted_user_id"
        private const val EXTRA_SHARE_INFO = "extra_share_info"
        private const val EXTRA_SHARE_USER_INFO = "extra_share_user_info"
        private const val PAGE_SIZE = 20

        fun startForOwner(activity: Activity, type: Int, shareInfo: ShareInfo?, shareUserInfo: EverHubShareUserInfo?) {
            val intent = Intent(activity, EverHubFollowActivity::class.java).putExtra(EXTRA_TYPE, type)
            // As in ShareUserHomePageActivity.launch, the header capture travels apart from the
            // ShareInfo.
            shareInfo?.let {
                ImageUtils.putBitmap(intent, it.bmp)
                // Cleared so that the bitmap is not serialized into the Intent with the ShareInfo;
                // the caller's ShareInfo object loses its bitmap as a side effect.
                it.bmp = null
            }
            activity.startActivity(intent
                .putExtra(EXTRA_SHARE_INFO, shareInfo)
                .putExtra(EXTRA_SHARE_USER_INFO, shareUserInfo))
        }

        /**
         * A visitor Intent has no share extras, so the empty-list share prompt never appears for
         * it.
         */
        fun startForVisitor(context: Context, type: Int, userId: String, encryptedUserId: String?) {
            context.startActivity(Intent(context, EverHubFollowActivity::class.java)
                .putExtra(EXTRA_TYPE, type)
                .putExtra(EXTRA_USER_ID, userId)
                .putExtra(EXTRA_ENCRYPTED_USER_ID, encryptedUserId))
        }
    }
}
