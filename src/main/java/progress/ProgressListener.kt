package progress

/** Bytes loaded so far of a media item. */
interface ProgressListener {
    fun onProgress(progress: Long, total: Long)
}

/** The state of a file operation over [total] items: started, [current] done, or finished. */
class ProgressState(
    val current: Int,
    val total: Int = 0,
    val started: Boolean = false,
    val finished: Boolean = false
) {
    val isStarted get() = started
    val isFinished get() = finished
}
