// Stand-in for Braintree v5's com.braintreepayments.api.googlepay.GooglePayBillingAddressFormat:
// how much of the billing address Google Pay returns.
package com.braintreepayments.api.googlepay

enum class GooglePayBillingAddressFormat {
    MIN,
    FULL,
}
