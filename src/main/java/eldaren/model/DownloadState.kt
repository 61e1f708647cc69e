package eldaren.model

/**
 * There are only three states, with no idle or cancelled state.
 */
enum class DownloadState {
    // 下载中
    DOWNLOADING,
    // 下载成功
    COMPLETE,
    // 下载失败
    ERROR
}
