package app.adsconfig

/** An application that checks its ad policy before the home screen asks for consent. */
interface AdsConfigProvider {
    fun checkPolicy()
}
