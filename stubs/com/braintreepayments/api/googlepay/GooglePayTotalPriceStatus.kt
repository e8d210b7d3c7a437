// Stand-in for Braintree v5's com.braintreepayments.api.googlepay.GooglePayTotalPriceStatus: how
// final a Google Pay total is.
package com.braintreepayments.api.googlepay

enum class GooglePayTotalPriceStatus(internal val value: String) {
    TOTAL_PRICE_STATUS_FINAL("FINAL"),
}
