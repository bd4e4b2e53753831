package app.adsinit

/** Told whether the ads may start once consent is settled. */
interface AdsInitCallback {
    fun onSuccess()
    fun onFailure(msg: String)
}
