// Stand-in for Braintree v5's com.braintreepayments.api.paypal.PayPalPendingRequest: a launched
// PayPal flow, kept as a string until the app is returned to, or why it could not launch.
package com.braintreepayments.api.paypal

sealed class PayPalPendingRequest {
    class Started(val pendingRequestString: String) : PayPalPendingRequest()

    class Failure(val error: Exception) : PayPalPendingRequest()
}
