// Stand-in for Braintree v5's com.braintreepayments.api.paypal.PayPalPaymentAuthRequest: the PayPal
// flow ready to launch (its request, JSON), or why it could not be built.
package com.braintreepayments.api.paypal

sealed class PayPalPaymentAuthRequest {
    class ReadyToLaunch(val requestParams: String) : PayPalPaymentAuthRequest()

    class Failure(val error: Exception) : PayPalPaymentAuthRequest()
}
