package reader

import com.obnevio.discoveryinxiang.net.presenter.NetRequestPresenter

/**
 * Starts the reading-notes tasks: [start] asks the profile service for the account's special notebook
 * of a type; the answer comes on the RxBus as a ZYNetQueryBean (ZYNotebookManager hears it).
 */
class ReaderTaskManager private constructor() {

    private val presenter by lazy { NetRequestPresenter() }

    fun start(type: Int) {
        presenter.requestProfile("fetchSpecialNotebookByUserIdAndType", type)
    }

    companion object {
        private val INSTANCE by lazy { ReaderTaskManager() }

        @JvmStatic
        fun getInstance(): ReaderTaskManager = INSTANCE
    }
}
