// Stand-in for Braintree v5's com.braintreepayments.api.googlepay.GooglePayResult: the outcome of
// tokenizing a Google Pay result.
package com.braintreepayments.api.googlepay

import com.braintreepayments.api.core.PaymentMethodNonce

sealed class GooglePayResult {
    class Success(val nonce: PaymentMethodNonce) : GooglePayResult()

    class Failure(val error: Exception) : GooglePayResult()

    object Cancel : GooglePayResult()
}
