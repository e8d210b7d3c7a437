// Stand-in for Braintree v5's com.braintreepayments.api.googlepay.GooglePayRequest: what a Google
// Pay payment asks for. It builds the Google Pay payment data request (JSON) from its fields.
package com.braintreepayments.api.googlepay

import org.json.JSONArray
import org.json.JSONObject

class GooglePayRequest(
    val currencyCode: String,
    val totalPrice: String,
    val totalPriceStatus: GooglePayTotalPriceStatus,
    val isEmailRequired: Boolean = false,
    val billingAddressFormat: GooglePayBillingAddressFormat = GooglePayBillingAddressFormat.MIN,
    val isShippingAddressRequired: Boolean = false,
    val googleMerchantName: String? = null,
    val countryCode: String? = null,
    val environment: String? = null,
) {
    internal fun toJson(): JSONObject {
        val transactionInfo = JSONObject()
            .put("currencyCode", currencyCode)
            .put("totalPrice", totalPrice)
            .put("totalPriceStatus", totalPriceStatus.value)
            .put("countryCode", countryCode)
        // The card method here has no tokenizationSpecification, allowedAuthMethods or
        // allowedCardNetworks, unlike the card method in a real Google Pay payment data request,
        // which needs them and which Braintree fills in.
        val card = JSONObject()
            .put("type", "CARD")
            .put(
                "parameters",
                JSONObject().put(
                    "billingAddressParameters",
                    JSONObject().put("format", billingAddressFormat.name)
                )
            )
        return JSONObject()
            .put("apiVersion", 2)
            .put("apiVersionMinor", 0)
            .put("merchantInfo", JSONObject().put("merchantName", googleMerchantName))
            .put("emailRequired", isEmailRequired)
            .put("shippingAddressRequired", isShippingAddressRequired)
            .put("transactionInfo", transactionInfo)
            .put("allowedPaymentMethods", JSONArray().put(card))
    }
}
