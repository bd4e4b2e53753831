/*
 * A MediaBaseItem that carries an extra integer sort order, zero by default.
 */
package app.gallery.model

class IntMediaItem : MediaBaseItem() {
    var sortOrder = 0
}
