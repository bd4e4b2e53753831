/*
 * Holds one log tag built with WorkManager's Logger prefixing helper.
 */
package app.work

import androidx.work.Logger

object WorkerTags {
    val tag: String = Logger.tagWithPrefix("ConstraintTrkngWrkr")
}
