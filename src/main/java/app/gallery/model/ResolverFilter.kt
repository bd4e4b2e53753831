/*
 * Declares a single check that decides whether a possibly null ContentResolver is accepted.
 */
package app.gallery.model

import android.content.ContentResolver

interface ResolverFilter {
    fun accept(contentResolver: ContentResolver?): Boolean
}
