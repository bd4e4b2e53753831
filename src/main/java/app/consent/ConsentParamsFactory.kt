package app.consent

import android.app.Application
import com.google.android.ump.ConsentRequestParameters

/** The consent request of the app (no test devices, no age flag). */
object ConsentParamsFactory {
    @JvmStatic
    fun create(application: Application?) = ConsentRequestParameters()
}
