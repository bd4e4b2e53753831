/*
 * Forwards load progress and total to the page fragment's callback, if one is set.
 */
package detail

import progress.ProgressListener

class DetailProgressListener constructor(val fragment: DetailPageFragment) : ProgressListener {
    override fun onProgress(progress: Long, total: Long) {
        fragment.callback?.onLoadProgress(progress, total)
    }
}
