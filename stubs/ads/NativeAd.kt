package ads

/** Stand-in for the ad SDK's loaded native ad; the stand-in AdsHelper never makes one. */
class NativeAd {
    fun destroy() {}
}
