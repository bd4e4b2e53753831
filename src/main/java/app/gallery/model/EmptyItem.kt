package app.gallery.model

/** A blank cell of a media grid. */
class EmptyItem : MediaBaseItem()
