package com.fenvaro.media.cv.ai.set

object Constants {
    /** The portrait cartoon styles; value is what the intent extra key_ali_portrait_anime_type carries. */
    enum class PortraitCartoonType(val value: String) {
        ThreeD("three_d"), HandDraw("hand_draw"), Sketch("sketch"), Art("art")
    }

    /** The portrait sketch styles; value is what the intent extra key_ali_sketch_type carries. */
    enum class PortraitSketchType(val value: String) {
        Full("full")
    }
}
