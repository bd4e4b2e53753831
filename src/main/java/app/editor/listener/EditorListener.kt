package app.editor.listener

/** The sticker row's name for the editor's listener. */
typealias EditorListener = listener.EditorListener
