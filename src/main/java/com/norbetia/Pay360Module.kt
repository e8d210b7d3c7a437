/*
 * Forwards two card payments from JavaScript to the current MainActivity, passing every argument
 * through unchanged and in the same order. The module keeps no state, and neither method returns
 * anything to JavaScript. payGuest takes a full card number, while payCardToken takes a stored
 * card token, its last four digits and a customer id.
 */
package com.norbetia

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

/**
 * Registered under the name "Pay360". JavaScript starts a card payment here; MainActivity makes it
 * and sends the outcome back as an ON_PAYMENT_SUCCESS event.
 */
class Pay360Module(context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {

    /**
     * This must match the name the JavaScript side uses to look up the module.
     */
    override fun getName(): String {
        return "Pay360"
    }

    /**
     * MainActivity must be the current activity. With no current activity the !! throws
     * NullPointerException, and any other activity class fails the cast.
     */
    @ReactMethod
    fun payGuest(
        token: String?, installationId: String?, isProduction: Boolean, cardPan: String?, amount: Double,
        merchantRef: String, cardHoldername: String, cvv: String, expiry: String, email: String, phone: String,
        line1: String?, line2: String?, line3: String?, town: String?, postCode: String?, country: String,
        transactionRef: String?,
    ) {
        (currentActivity as MainActivity?)!!.payGuest(
            token, installationId, isProduction, cardPan, amount, merchantRef, cardHoldername, cvv, expiry,
            email, phone, line1, line2, line3, town, postCode, country, transactionRef
        )
    }

    @ReactMethod
    fun payCardToken(
        token: String?, installationId: String?, isProduction: Boolean, cardToken: String?, lastFour: String?,
        cvv: String?, holderName: String?, expiry: String?, customerId: String, amount: Double, email: String?,
        phone: String?, line1: String?, line2: String?, line3: String?, town: String?, postCode: String?,
        country: String, transactionRef: String?,
    ) {
        (currentActivity as MainActivity?)!!.payCardToken(
            token, installationId, isProduction, cardToken, lastFour, cvv, holderName, expiry, customerId,
            amount, email, phone, line1, line2, line3, town, postCode, country, transactionRef
        )
    }
}
