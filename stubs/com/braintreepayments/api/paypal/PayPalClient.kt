// Stand-in for Braintree v5's com.braintreepayments.api.paypal.PayPalClient: builds the PayPal flow
// request and turns the return link into a nonce. A return link whose last path segment is
// "cancel" is a cancellation. The PayPal gateway declines every other return unless a test sets
// the payer it approves (payerEmail).
package com.braintreepayments.api.paypal

import android.content.Context
import android.net.Uri
import java.util.UUID
import org.json.JSONException

class PayPalClient(
    context: Context,
    private val authorization: String,
    private val appLinkReturnUrl: Uri,
    private val deepLinkFallbackUrlScheme: String?,
) {

    fun createPaymentAuthRequest(
        context: Context,
        payPalRequest: PayPalRequest,
        callback: PayPalPaymentAuthCallback
    ) {
        val paymentAuthRequest = try {
            val requestParams = payPalRequest.toJson()
                .put("appLinkReturnUrl", appLinkReturnUrl.toString())
                .put("deepLinkFallbackUrlScheme", deepLinkFallbackUrlScheme)
            PayPalPaymentAuthRequest.ReadyToLaunch(requestParams.toString())
        } catch (e: JSONException) {
            PayPalPaymentAuthRequest.Failure(e)
        }
        callback.onPayPalPaymentAuthRequest(paymentAuthRequest)
    }

    fun tokenize(paymentAuthResult: PayPalPaymentAuthResult.Success, callback: PayPalTokenizeCallback) {
        val returnUrl = paymentAuthResult.returnUrl
        val email = payerEmail
        val result = if (returnUrl.lastPathSegment == "cancel") {
            PayPalResult.Cancel
        } else if (email == null) {
            PayPalResult.Failure(Exception("PayPal payment declined"))
        } else {
            val nonce = UUID.nameUUIDFromBytes((authorization + returnUrl).toByteArray()).toString()
            PayPalResult.Success(PayPalAccountNonce(nonce, email))
        }
        callback.onPayPalResult(result)
    }

    companion object {
        /** The email of the payer the PayPal gateway approves; null (the default) declines all. */
        @JvmStatic
        var payerEmail: String? = null
    }
}

fun interface PayPalPaymentAuthCallback {
    fun onPayPalPaymentAuthRequest(paymentAuthRequest: PayPalPaymentAuthRequest)
}

fun interface PayPalTokenizeCallback {
    fun onPayPalResult(payPalResult: PayPalResult)
}
