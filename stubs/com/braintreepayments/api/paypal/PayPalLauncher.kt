// Stand-in for Braintree v5's com.braintreepayments.api.paypal.PayPalLauncher: sends the payer to
// PayPal and reads the link the app is returned with. No browser runs here: a launched flow is
// pending until the app receives its return link (a test delivers it as a new intent).
package com.braintreepayments.api.paypal

import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import org.json.JSONException
import org.json.JSONObject

class PayPalLauncher {

    fun launch(
        activity: ComponentActivity,
        paymentAuthRequest: PayPalPaymentAuthRequest.ReadyToLaunch
    ): PayPalPendingRequest = PayPalPendingRequest.Started(paymentAuthRequest.requestParams)

    /**
     * Success when the intent's link is this flow's return link: its scheme is the fallback
     * scheme, or its scheme and host are the app link's; NoResult otherwise.
     */
    fun handleReturnToApp(
        pendingRequest: PayPalPendingRequest.Started,
        intent: Intent
    ): PayPalPaymentAuthResult {
        val request = try {
            JSONObject(pendingRequest.pendingRequestString)
        } catch (e: JSONException) {
            return PayPalPaymentAuthResult.Failure(e)
        }
        val link = intent.data ?: return PayPalPaymentAuthResult.NoResult
        val appLink = Uri.parse(request.optString("appLinkReturnUrl"))
        val fallbackScheme = request.optString("deepLinkFallbackUrlScheme", null)
        val isReturnLink = (fallbackScheme != null && link.scheme == fallbackScheme) ||
            (appLink.scheme != null && link.scheme == appLink.scheme && link.host == appLink.host)
        return if (isReturnLink) {
            PayPalPaymentAuthResult.Success(link)
        } else {
            PayPalPaymentAuthResult.NoResult
        }
    }
}
