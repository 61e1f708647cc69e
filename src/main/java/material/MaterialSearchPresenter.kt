/*
 * Searches materials by keyword and reports them to the listener on the main thread. Wide screens
 * read the local repository. Other screens page through the server into one shared list, and fall
 * back to the local repository when the server has no results or fails. Each search first disposes
 * the previous search's requests.
 */
package material

import io.reactivex.internal.functions.Functions
import app.rx.RxSchedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import com.evernote.Evernote
import com.evernote.ui.helper.ScreenUtils
import com.evernote.util.ServiceLocator
import com.obnevio.library.bean.MaterialInfoBean
import com.obnevio.library.http.LibraryServiceProvider
import io.reactivex.functions.Consumer
import io.reactivex.disposables.CompositeDisposable
import library.LibraryAccountType
import material.cache.MaterialRepository
import connectivity.UserAgentProvider

class MaterialSearchPresenter : MaterialSearch {
    /**
     * The listener receives this same list instance, so a later search clears or refills it.
     */
    private val materials = ArrayList<MaterialInfoBean>()
    private var listener: MaterialSearchListener? = null
    private val disposables = CompositeDisposable()

    constructor(listener: MaterialSearchListener?) {
        this.listener = listener
    }

    override fun search(keyword: String) {
        if (keyword.isNullOrBlank() == true) {
            return
        }

        // Stops pending requests from an earlier search so their results cannot reach the
        // listener.
        disposables.clear()

        if (ScreenUtils.isWideScreen(Evernote.getAppContext())) {
            runLocalSearch(keyword)
        } else {
            // Server pages are appended, so the list must start empty.
            materials.clear()
            // An empty id and a score of 0 ask for the first page.
            runRemoteSearch(keyword, "", 0f)
        }
    }

    private fun runLocalSearch(keyword: String) {
        disposables.add(MaterialRepository.instance
                .getMaterialInfos(keyword)
                .defaultIfEmpty(ArrayList())
                .subscribeOn(RxSchedulers.computationScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {

                    // Replaces the list rather than extending it, including any server pages
                    // loaded before a fallback.
                    materials.clear()
                    materials.addAll(it)

                    listener?.onMaterialsLoaded(materials)
                }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer()))
    }

    // Pages through the server results, continuing after the last loaded material
    private fun runRemoteSearch(keyword: String, materialId: String, score: Float) {
        disposables.add(LibraryServiceProvider.getService()
                .getMaterialDetailSearch(
                        ServiceLocator.accountManager().account.info().authToken ?: "",
                        (if (ServiceLocator.accountManager().account.info().isBusinessAccount()) LibraryAccountType.BUSINESS else LibraryAccountType.INDIVIDUAL).id,
                        UserAgentProvider.getUserAgent(),
                        keyword,
                        materialId,
                        score,
                        300)
                .subscribeOn(RxSchedulers.computationScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {

                    // On an empty page, fall back to the local search if nothing was loaded yet;
                    // otherwise deliver the collected pages.
                    if (it?.materials.isNullOrEmpty()) {
                        if (materials.isEmpty()) {
                            runLocalSearch(keyword)
                        } else {
                            listener?.onMaterialsLoaded(materials)
                        }
                    } else {
                        materials.addAll(it.materials)

                        if (it.hasMore) {
                            // The last non-null material is the cursor, and each next page is a
                            // new subscription in the same disposables.
                            materials.last { material -> material != null }!!.let { last ->
                                runRemoteSearch(keyword, last.materialId ?: "", last.score)
                            }
                        } else  {
                            listener?.onMaterialsLoaded(materials)
                        }
                    }

                }, Consumer {
                    // A failure on any page switches to the local search.
                    runLocalSearch(keyword)
                }, Functions.EMPTY_ACTION, Functions.emptyConsumer()))
    }


}
