package pro

/** Plain stand-in for the promotion SDK's pro check: never pro, so no gift view is added. */
object ProHelper {
    @JvmStatic
    fun check() = false
}
