package host

import listener.MediaFragmentCallback

/** An activity hosting album grids: their detail screen, and whether they show a banner. */
interface AlbumHost : MediaFragmentCallback {
    fun canShowBanner(): Boolean
    override fun hasPrivateMenu() = false
}
