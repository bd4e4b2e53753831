package ads

/** Stand-in for the ad SDK's switch: ads are off. */
object AdConfig {
    @JvmStatic fun isEnabled() = false
}
