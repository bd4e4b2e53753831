package app.imageload

/** App-wide settings. */
object AppConfig {
    /** The China build: content comes from the China hosts. */
    @JvmField var isChinaVersion = false
    /** The user is in the China region: downloads use the China storage hosts. */
    @JvmField var isChinaRegion = false
}
