package com.fenvaro.media.matrix.proc

/**
 * Plain stand-in for the maker's native GPU image-processing library (a GL renderer that can't
 * run here). Each output object gets a handle of its own, as from the native side; nothing is
 * drawn, and no frame reaches the outputs.
 */
object GpuImageProcNativeBridge {
    private val outputs = HashMap<Long, Any>()
    private var nextHandle = 1L

    @Synchronized
    private fun register(output: Any): Long = nextHandle++.also { outputs[it] = output }

    @JvmStatic
    fun createImageDataOutput(output: Any): Long = register(output)

    @JvmStatic
    fun createTextureDataOutput(output: Any): Long = register(output)

    @JvmStatic
    @Synchronized
    fun releaseTextureFrameWrapper(handle: Long) {
        outputs.remove(handle)
    }
}
