package com.google.android.ump

import android.app.Activity

/**
 * Stand-in for Google's user messaging platform (consent SDK), which is not served here: no
 * consent form is required, so an update succeeds at once and ads may be requested.
 */
class ConsentInformation {
    fun interface OnConsentInfoUpdateSuccessListener {
        fun onConsentInfoUpdateSuccess()
    }

    fun interface OnConsentInfoUpdateFailureListener {
        fun onConsentInfoUpdateFailure(error: FormError)
    }

    fun requestConsentInfoUpdate(
        activity: Activity, parameters: ConsentRequestParameters,
        success: OnConsentInfoUpdateSuccessListener, failure: OnConsentInfoUpdateFailureListener
    ) = success.onConsentInfoUpdateSuccess()

    fun canRequestAds() = true
}

/** The consent request's settings (stand-in: none apply). */
class ConsentRequestParameters

/** A consent SDK error (stand-in: never made). */
class FormError(val errorCode: Int, val message: String)
