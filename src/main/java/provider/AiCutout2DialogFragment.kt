package provider

/** Names the gallery's hidden folder (private album, recycle bin); empty or null means the package name. */
interface AiCutout2DialogFragment {
    fun getDirName(): String?
}
