// Stand-in for Braintree v5's com.braintreepayments.api.paypal.PayPalAccountNonce: the nonce of a
// PayPal account, with the payer's email.
package com.braintreepayments.api.paypal

import com.braintreepayments.api.core.PaymentMethodNonce

class PayPalAccountNonce(string: String, val email: String?) : PaymentMethodNonce(string)
