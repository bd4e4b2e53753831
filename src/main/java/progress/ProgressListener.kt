package progress

/** Bytes loaded so far of a media item. */
interface ProgressListener {
    fun onProgress(progress: Long, total: Long)
}
