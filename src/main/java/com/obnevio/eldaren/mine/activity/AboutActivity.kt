/*
 * Shows an About screen with two parts: a RecyclerView of term titles and a version label. The
 * titles come from a string array, and each row is paired by position with an entry in a URL list
 * that its click listener receives. The version label starts from the package's version name, gets
 * a CI, Dev or Beta suffix, and for CI or beta builds also gets the build revision and git hash.
 * onCreate wires the adapter and builds the label, while the adapter's lazy flags are first read
 * when the list asks for its item count.
 */
package com.obnevio.eldaren.mine.activity

import android.content.pm.PackageInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.worker.BuildInfo
import com.evernote.Evernote
import com.evernote.util.ServiceLocator
import com.obnevio.eldaren.R
import com.obnevio.eldaren.util.HuaweiDeviceCheck
import app.config.ConfigManager

class AboutActivity : BaseTitleBarActivity() {

    override fun getTitleText(): String = getString(R.string.mine_about)

    override fun getLayoutId(): Int = R.layout.activity_about

    private val terms: Array<String> by lazy { resources.getStringArray(R.array.about_list) }

    /**
     * Read by the same position as terms in onBindViewHolder, so it needs an entry for every row
     * shown, or binding throws IndexOutOfBoundsException.
     */
    private val termUrls: ArrayList<String> by lazy {
        arrayListOf(
            "https://www.company.example/team/docs/collector-article-3/",
            "https://www.company.example/team/docs/collector-article-4/",
            "",
            "",
            ""
        )
    }
    private val termsAdapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val showOnlyHwFlag by lazy { ConfigManager.getInstance().getConfig("score_show_only_hw", false) }
        // True on devices that are not in the Huawei family.
        private val hideLastTermFlag by lazy { !HuaweiDeviceCheck.isHuaweiFamily() }
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val term =
                LayoutInflater.from(parent.context).inflate(R.layout.item_about_term, parent, false)
            return TermViewHolder(term)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // This cast holds because onCreateViewHolder only ever returns TermViewHolder.
            holder as TermViewHolder
            val term = terms[position]
            val url = termUrls[position]
            (holder.itemView as TextView).text = term
            holder.itemView.setOnClickListener(AboutItemClickListener(holder, term, url))
        }

        // With the flag true (non-Huawei), every term is listed; on Huawei-family devices the last
        // array entry is dropped, so a five-entry array shows four rows.
        override fun getItemCount(): Int {
            return if (hideLastTermFlag) {
                terms.size
            } else {
                terms.size - 1
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val rvAbout: RecyclerView = findViewById(R.id.rv_terms)
        rvAbout.layoutManager = LinearLayoutManager(this)
        rvAbout.adapter = termsAdapter
        val tvVersionName: AppCompatTextView = findViewById(R.id.tv_app_version)
        var titleVersion = ""
        try {
            val pm = packageManager
            val packageInfo: PackageInfo = pm.getPackageInfo(packageName, 0)
            val mVersion = packageInfo.versionName
            // keeps the plain version if the feature lookups below fail
            titleVersion = mVersion
            // The checks run in order CI, Dev, Beta, so a build flagged as both CI and beta shows
            // only "CI", e.g. "1.2.0 CI".
            titleVersion = if (ServiceLocator.features().isCiBuild()) {
                "$mVersion CI"
            } else if (ServiceLocator.features().isDevBuild) {
                "$mVersion Dev"
            } else if (ServiceLocator.features().isBetaBuild()) {
                "$mVersion Beta"
            } else {
                mVersion
            }
            // This inner try means a failed build info lookup keeps the suffixed version instead
            // of falling back to the outer catch.
            try {
                if (ServiceLocator.features().isCiBuild() || ServiceLocator.features().isBetaBuild()) {
                    val buildInfo = BuildInfo.getInstance(Evernote.getAppContext())
                    val label = resources.getString(
                        R.string.build,
                        buildInfo.getValue(BuildInfo.Category.BUILD, BuildInfo.BuildInfoKey.REVISION)
                    )
                    // Gives e.g. "1.2.0 Beta <label/hash>", where the label is the build string
                    // resource filled in with the revision.
                    titleVersion =
                        titleVersion + " <" + label + "/" + buildInfo.getValue(BuildInfo.Category.BUILD, BuildInfo.BuildInfoKey.GIT_HASH) + ">"
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Always adds the "v " prefix, e.g. "v 1.2.0 Dev", even when a lookup above threw.
        tvVersionName.text = "v $titleVersion"
    }

    /**
     * This is an inner class so that its activity getter can reach the enclosing AboutActivity
     * from code that holds only the view holder.
     */
    inner class TermViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val activity: AboutActivity get() = this@AboutActivity
    }
}
