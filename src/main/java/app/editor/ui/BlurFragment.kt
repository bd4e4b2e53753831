package app.editor.ui

/** The collage edit panel's background page: a colour, or the first photo blurred. */
typealias BlurFragment = BackgroundFragment
