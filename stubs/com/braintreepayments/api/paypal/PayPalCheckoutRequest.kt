// Stand-in for Braintree v5's com.braintreepayments.api.paypal.PayPalCheckoutRequest: a one-time
// PayPal payment of an amount.
package com.braintreepayments.api.paypal

import org.json.JSONObject

class PayPalCheckoutRequest(
    val amount: String,
    hasUserLocationConsent: Boolean,
    val intent: PayPalPaymentIntent = PayPalPaymentIntent.AUTHORIZE,
    val userAction: PayPalPaymentUserAction = PayPalPaymentUserAction.USER_ACTION_DEFAULT,
    val currencyCode: String? = null,
    localeCode: String? = null,
) : PayPalRequest(hasUserLocationConsent, localeCode) {
    override fun toJson(): JSONObject =
        super.toJson()
            .put("amount", amount)
            .put("intent", intent.name)
            .put("userAction", userAction.name)
            .put("currencyCode", currencyCode)
}
