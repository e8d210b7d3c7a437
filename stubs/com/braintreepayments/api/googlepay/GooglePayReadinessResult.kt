// Stand-in for Braintree v5's com.braintreepayments.api.googlepay.GooglePayReadinessResult: whether
// Google Pay can be used on this device.
package com.braintreepayments.api.googlepay

sealed class GooglePayReadinessResult {
    object ReadyToPay : GooglePayReadinessResult()

    class NotReadyToPay(val error: Exception?) : GooglePayReadinessResult()
}
