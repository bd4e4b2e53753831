package host

import android.app.Activity

/** The file-manager flavour's home: whether its grids may select, and the detail screen they open. */
interface FileManagerHost {
    val isSelectEnabled: Boolean
    fun getDetailActivityClass(): Class<out Activity>?
}
