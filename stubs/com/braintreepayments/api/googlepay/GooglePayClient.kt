// Stand-in for Braintree v5's com.braintreepayments.api.googlepay.GooglePayClient: checks whether
// Google Pay is ready, builds the Google Pay sheet request, and turns the payment data the sheet
// gives back into a nonce. Google Pay is ready only when there is a sheet to pay with
// (GooglePayLauncher.sheet), which only a test sets.
package com.braintreepayments.api.googlepay

import android.content.Context
import com.braintreepayments.api.core.PostalAddress
import com.braintreepayments.api.core.UserCanceledException
import org.json.JSONException
import org.json.JSONObject

class GooglePayClient(context: Context, authorization: String) {

    fun isReadyToPay(context: Context, callback: GooglePayIsReadyToPayCallback) {
        if (GooglePayLauncher.sheet != null) {
            callback.onGooglePayReadinessResult(GooglePayReadinessResult.ReadyToPay)
        } else {
            callback.onGooglePayReadinessResult(GooglePayReadinessResult.NotReadyToPay(null))
        }
    }

    fun createPaymentAuthRequest(
        request: GooglePayRequest,
        callback: GooglePayPaymentAuthRequestCallback
    ) {
        val paymentAuthRequest = try {
            GooglePayPaymentAuthRequest.ReadyToLaunch(request.toJson().toString(), request.environment)
        } catch (e: JSONException) {
            GooglePayPaymentAuthRequest.Failure(e)
        }
        callback.onGooglePayPaymentAuthRequest(paymentAuthRequest)
    }

    /**
     * Reads the Google Pay payment data: its tokenization token is the nonce, with the payer's
     * email and billing address. A cancelled sheet gives Cancel.
     */
    fun tokenize(paymentAuthResult: GooglePayPaymentAuthResult, callback: GooglePayTokenizeCallback) {
        val paymentData = paymentAuthResult.paymentData
        val error = paymentAuthResult.error
        val result = if (paymentData != null) {
            try {
                GooglePayResult.Success(readNonce(JSONObject(paymentData)))
            } catch (e: JSONException) {
                GooglePayResult.Failure(e)
            }
        } else if (error is UserCanceledException) {
            GooglePayResult.Cancel
        } else {
            GooglePayResult.Failure(error ?: Exception("No Google Pay payment data"))
        }
        callback.onGooglePayResult(result)
    }

    private fun readNonce(paymentData: JSONObject): GooglePayCardNonce {
        val paymentMethodData = paymentData.getJSONObject("paymentMethodData")
        val token = paymentMethodData.getJSONObject("tokenizationData").getString("token")
        val address = paymentMethodData.optJSONObject("info")?.optJSONObject("billingAddress")
            ?: JSONObject()
        return GooglePayCardNonce(
            token,
            paymentData.optString("email", null),
            PostalAddress(
                address.optString("name", null),
                address.optString("address1", null),
                address.optString("locality", null),
                address.optString("postalCode", null),
                address.optString("administrativeArea", null),
                address.optString("countryCode", null),
            )
        )
    }
}

fun interface GooglePayIsReadyToPayCallback {
    fun onGooglePayReadinessResult(googlePayReadinessResult: GooglePayReadinessResult)
}

fun interface GooglePayPaymentAuthRequestCallback {
    fun onGooglePayPaymentAuthRequest(paymentAuthRequest: GooglePayPaymentAuthRequest)
}

fun interface GooglePayTokenizeCallback {
    fun onGooglePayResult(googlePayResult: GooglePayResult)
}
