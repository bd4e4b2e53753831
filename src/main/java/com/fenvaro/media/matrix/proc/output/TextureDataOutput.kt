/*
 * Reading nativeHandle calls createTextureDataOutput with this object on every access, because it
 * is a getter rather than a stored value.
 */
package com.fenvaro.media.matrix.proc.output

import bridge.ItemState
import com.fenvaro.media.matrix.proc.GpuImageProcNativeBridge

abstract class TextureDataOutput : ItemState(){
    final override val nativeHandle: Long
        get() = GpuImageProcNativeBridge.createTextureDataOutput(this)
}
