// Stand-in for Braintree v5's com.braintreepayments.api.googlepay.GooglePayPaymentAuthRequest: the
// Google Pay sheet request ready to launch (the payment data request JSON and the Google Pay
// environment), or why it could not be built.
package com.braintreepayments.api.googlepay

sealed class GooglePayPaymentAuthRequest {
    class ReadyToLaunch(val paymentDataRequest: String, val environment: String?) :
        GooglePayPaymentAuthRequest()

    class Failure(val error: Exception) : GooglePayPaymentAuthRequest()
}
