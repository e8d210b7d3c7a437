// Stand-in for Braintree v5's com.braintreepayments.api.paypal.PayPalPaymentUserAction: the button
// the payer confirms with on PayPal.
package com.braintreepayments.api.paypal

enum class PayPalPaymentUserAction {
    USER_ACTION_DEFAULT,
    USER_ACTION_COMMIT,
}
