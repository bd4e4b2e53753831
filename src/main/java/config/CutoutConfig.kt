package config

/**
 * What AiCutoutLibraryActivity was asked to set up in the background editor that follows the
 * cutout (shop item, title, position, canvas ratio and the flags of its intent).
 */
class CutoutConfig(
    val shopFileName: String?,
    val backgroundTitle: String?,
    val stencilBackgroundPosition: Int,
    val backgroundRadio: Float,
    val showBackgroundFragment: Boolean,
    val defaultSetBackground: Boolean,
    val hideEdge: Boolean,
    val isImmediatelyBackground: Boolean,
    val isFromBackground: Boolean
)
