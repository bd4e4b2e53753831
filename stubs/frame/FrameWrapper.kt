package frame

/** Stand-in for the GPU image-processing library's frame base class: a frame that can be released. */
open class FrameWrapper {
    open fun release() {}
}
