/*
 * A MediaBaseItem with fixed pixel dimensions and a locked flag set at construction.
 */
package app.gallery.model

class SizedMediaItem(val width: Int, val height: Int, val isLocked: Boolean) : MediaBaseItem()
