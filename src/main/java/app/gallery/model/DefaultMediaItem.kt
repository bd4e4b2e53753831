/*
 * A concrete MediaBaseItem that adds no fields or behaviour of its own.
 */
package app.gallery.model

class DefaultMediaItem : MediaBaseItem()
