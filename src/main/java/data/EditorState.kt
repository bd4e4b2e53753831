package data

/** The collage panels' name for the loaded layouts, with their keys. */
typealias EditorState<T> = state.EditorState<T>
