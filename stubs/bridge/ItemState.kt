package bridge

/** Stand-in for the GPU image-processing library's base of native-backed objects: each has a handle. */
abstract class ItemState {
    abstract val nativeHandle: Long
}
