// Stand-in for Braintree v5's com.braintreepayments.api.paypal.PayPalPaymentIntent: what the
// merchant does with the approved payment.
package com.braintreepayments.api.paypal

enum class PayPalPaymentIntent {
    AUTHORIZE,
    SALE,
    ORDER,
}
