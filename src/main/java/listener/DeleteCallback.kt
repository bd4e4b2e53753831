package listener

/** Progress of deleting media: how many are done or failed, then the end. */
interface DeleteCallback {
    fun onDeleteProgress(count: Int)
    fun onDeleteError(count: Int)
    fun onComplete()
}
