package callback

import n8.ModuleCallback

/** Builds the app's ModuleCallback for AISetActivity, which creates the builder by reflection. */
interface AISetCallbackBuilder {
    fun build(): ModuleCallback?
}
