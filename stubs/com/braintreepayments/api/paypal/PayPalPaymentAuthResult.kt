// Stand-in for Braintree v5's com.braintreepayments.api.paypal.PayPalPaymentAuthResult: what the
// return to the app brought, the return link of the flow, an error, or nothing for this flow.
package com.braintreepayments.api.paypal

import android.net.Uri

sealed class PayPalPaymentAuthResult {
    class Success(val returnUrl: Uri) : PayPalPaymentAuthResult()

    class Failure(val error: Exception) : PayPalPaymentAuthResult()

    object NoResult : PayPalPaymentAuthResult()
}
