// Stand-in for Braintree v5's com.braintreepayments.api.core.PaymentMethodNonce: the one-time
// reference to a payment method that the merchant's server charges.
package com.braintreepayments.api.core

abstract class PaymentMethodNonce(val string: String)
