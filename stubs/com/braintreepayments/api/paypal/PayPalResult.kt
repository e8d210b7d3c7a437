// Stand-in for Braintree v5's com.braintreepayments.api.paypal.PayPalResult: the outcome of
// tokenizing a PayPal return.
package com.braintreepayments.api.paypal

sealed class PayPalResult {
    class Success(val nonce: PayPalAccountNonce) : PayPalResult()

    class Failure(val error: Exception) : PayPalResult()

    object Cancel : PayPalResult()
}
