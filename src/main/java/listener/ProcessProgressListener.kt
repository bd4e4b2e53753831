package listener

/** What the AI work reports while it runs (WorkInfoCallback) to the progress screen. */
interface ProcessProgressListener {
    fun onProgress(progress: Int)
    fun onProcessFailed()
    fun onFinished(imagePath: String)
}
