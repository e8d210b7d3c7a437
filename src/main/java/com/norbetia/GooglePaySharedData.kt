/*
 * Holds one process-wide callback slot that hands a Google Pay auth result to the listener
 * GooglePayModule.pay registers. Setting a listener replaces any earlier one.
 */
package com.norbetia

import com.braintreepayments.api.googlepay.GooglePayPaymentAuthResult

object GooglePaySharedData {
    private var googlePayPaymentAuthResultListener: ((GooglePayPaymentAuthResult) -> Unit)? = null

    fun deliverGooglePayPaymentAuthResult(result: GooglePayPaymentAuthResult) {
        // With no listener set, the result is silently dropped.
        googlePayPaymentAuthResultListener?.invoke(result)
    }

    fun setGooglePayPaymentAuthResultListener(callback: (GooglePayPaymentAuthResult) -> Unit) {
        googlePayPaymentAuthResultListener = callback
    }

    fun removeGooglePayPaymentAuthResultListener() {
        googlePayPaymentAuthResultListener = null
    }
}
