package callback

import com.fenvaro.collage2.aieffect.AISetModuleCallback

/** Created by reflection in AISetActivity (public, no arguments). */
class MixedSetCallbackBuilder : AISetCallbackBuilder {
    override fun build() = AISetModuleCallback()
}
