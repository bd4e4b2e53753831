/*
 * A MediaBaseItem that adds a nullable free-text label.
 */
package app.gallery.model

class TextMediaItem : MediaBaseItem() {
    var label: String? = null
}
