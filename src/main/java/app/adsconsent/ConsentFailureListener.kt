package app.adsconsent

import app.gift.EditorListener
import com.google.android.ump.ConsentInformation
import com.google.android.ump.FormError

/** The consent state could not be had: the home screen's listener is told the error. */
class ConsentFailureListener(private val listener: EditorListener) : ConsentInformation.OnConsentInfoUpdateFailureListener {
    override fun onConsentInfoUpdateFailure(error: FormError) = listener.onComplete(error)
}
