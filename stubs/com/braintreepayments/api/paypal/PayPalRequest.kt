// Stand-in for Braintree v5's com.braintreepayments.api.paypal.PayPalRequest: what a PayPal flow
// asks for.
package com.braintreepayments.api.paypal

import org.json.JSONObject

abstract class PayPalRequest(val hasUserLocationConsent: Boolean, val localeCode: String?) {
    internal open fun toJson(): JSONObject =
        JSONObject()
            .put("hasUserLocationConsent", hasUserLocationConsent)
            .put("localeCode", localeCode)
}
