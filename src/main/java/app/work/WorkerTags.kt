package app.work

import logging.WorkLogger

object WorkerTags {
    /**
     * Computed once, on first access to WorkerTags, through the logger's prefix helper.
     */
    val tag: String = WorkLogger.tagWithPrefix("ConstraintTrkngWrkr")
}
