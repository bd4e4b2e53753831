package listener

/** The collage edit panel's name for the layout list it reports to. */
typealias LayoutListener = editor.LayoutListener
