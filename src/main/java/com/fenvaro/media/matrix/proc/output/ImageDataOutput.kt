package com.fenvaro.media.matrix.proc.output

import bridge.ItemState
import com.fenvaro.media.matrix.proc.GpuImageProcNativeBridge

/**
 * Subclasses receive each frame's pixels in writeFrame; the native output is created around this
 * object.
 */
abstract class ImageDataOutput : ItemState() {
    final override val nativeHandle: Long
        get() = GpuImageProcNativeBridge.createImageDataOutput(this)

    /**
     * @param width 帧宽
     * @param height 帧高
     * @param data 像素数据
     */
    abstract fun writeFrame(width: Int, height: Int, data: ByteArray)
}
