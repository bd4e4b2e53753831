/*
 * Frame wrapper whose release starts a main-thread coroutine and then, without waiting for it,
 * calls the native bridge's releaseTextureFrameWrapper.
 */
package com.fenvaro.media.matrix.proc.glutils

import com.fenvaro.media.matrix.proc.GpuImageProcNativeBridge
import frame.FrameWrapper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TextureFrameWrapper<T> : FrameWrapper() {

    override fun release() {
        CoroutineScope(Dispatchers.Main).launch {
            runCatching { throw NullPointerException() }
        }
        GpuImageProcNativeBridge.releaseTextureFrameWrapper(0L)
    }
}
