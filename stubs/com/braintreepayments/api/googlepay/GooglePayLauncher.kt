// Stand-in for Braintree v5's com.braintreepayments.api.googlepay.GooglePayLauncher: opens the
// Google Pay sheet and hands what the payer did to its callback. No Google Pay app is present
// here: with no sheet set (the default) the payer cancels. Only a test sets a sheet.
package com.braintreepayments.api.googlepay

import androidx.activity.ComponentActivity
import com.braintreepayments.api.core.UserCanceledException

class GooglePayLauncher(
    activity: ComponentActivity,
    private val callback: GooglePayLauncherCallback,
) {
    fun launch(paymentAuthRequest: GooglePayPaymentAuthRequest.ReadyToLaunch) {
        val paymentData = sheet?.pay(paymentAuthRequest.environment, paymentAuthRequest.paymentDataRequest)
        if (paymentData != null) {
            callback.onGooglePayLauncherResult(GooglePayPaymentAuthResult(paymentData, null))
        } else {
            callback.onGooglePayLauncherResult(
                GooglePayPaymentAuthResult(null, UserCanceledException("User canceled Google Pay."))
            )
        }
    }

    companion object {
        /** The Google Pay sheet the payer answers; null (the default): none, Google Pay not ready. */
        @JvmStatic
        var sheet: GooglePaySheet? = null
    }
}

fun interface GooglePayLauncherCallback {
    fun onGooglePayLauncherResult(paymentAuthResult: GooglePayPaymentAuthResult)
}

/**
 * The Google Pay sheet: given the environment ("TEST"/"PRODUCTION") and the payment data request
 * (JSON), the payment data (JSON, Google Pay's PaymentData) the payer approves, or null when the
 * payer cancels.
 */
fun interface GooglePaySheet {
    fun pay(environment: String?, paymentDataRequest: String): String?
}
