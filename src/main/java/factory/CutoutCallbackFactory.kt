package factory

/**
 * Makes the handler that the cutout screen gives its saved cutout to.
 */
interface CutoutCallbackFactory {
    fun create(): CutoutHandler
}
