/*
 * Bridges Google Pay through Braintree to JavaScript with two promise methods: one checks whether
 * the device is ready to pay, the other runs a payment and returns a nonce with contact and
 * billing details. Each call stores its promise in mPromise and builds a new GooglePayClient from
 * that call's client token. The result paths settle that promise and then set it to null, so a
 * later settle attempt does nothing. pay registers a listener in GooglePaySharedData before
 * launching the sheet, and the listener tokenizes the auth result and routes it through
 * handleGooglePayResult.
 */
package com.norbetia

import android.util.Log

import androidx.fragment.app.FragmentActivity

import com.braintreepayments.api.core.PaymentMethodNonce
import com.braintreepayments.api.core.UserCanceledException
import com.braintreepayments.api.googlepay.GooglePayBillingAddressFormat
import com.braintreepayments.api.googlepay.GooglePayCardNonce
import com.braintreepayments.api.googlepay.GooglePayClient
import com.braintreepayments.api.googlepay.GooglePayPaymentAuthRequest
import com.braintreepayments.api.googlepay.GooglePayReadinessResult
import com.braintreepayments.api.googlepay.GooglePayRequest
import com.braintreepayments.api.googlepay.GooglePayResult
import com.braintreepayments.api.googlepay.GooglePayTotalPriceStatus
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.facebook.react.bridge.WritableNativeMap

class GooglePayModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {
    private val mContext: ReactApplicationContext
    /**
     * Holds the single pending promise; a new call overwrites it, so an earlier unfinished promise
     * is no longer reachable from this module.
     */
    private var mPromise: Promise? = null
    /**
     * Null until the first call, then replaced on every isGooglePayAvailable or pay call.
     */
    internal var mGooglePayClient: GooglePayClient? = null
    private var mCurrentActivity: FragmentActivity? = null

    init {
        mContext = reactContext
    }

    override fun getName(): String {
        return "GooglePayModule"
    }

    @ReactMethod
    fun isGooglePayAvailable(token: String?, promise: Promise) {
        // The promise is stored before validation so the shared helpers can reject through
        // mPromise.
        mPromise = promise
        // A null or empty token rejects with MISSING_REQUIRED_PARAMETER and a map carrying a
        // message, before any client is built.
        if (token == null || token.isEmpty()) {
            val map: WritableMap = WritableNativeMap()
            map.putString("message", "missing client token")
            val error = RNPromiseError(
                ErrorContext.GOOGLE_PAY_ISSUE,
                GlobalErrors.MISSING_REQUIRED_PARAMETER,
                Exception("missing client token ")
            )
            mPromise?.reject(error.code, error.message, error.exception, map)
            mPromise = null
            return
        }

        // The client and activity are set up afresh on each call, with this call's token.
        setupGooglePayClientAndActivity(token)
        // If either field is null, handleNotInitialised rejects with INITIALIZATION_FAILED.
        if (mGooglePayClient == null || mCurrentActivity == null) {
            handleNotInitialised()
            return
        }
        // requireNotNull only narrows the fields already checked above; ReadyToPay resolves true
        // and any other readiness result rejects with NOT_SUPPORTED.
        requireNotNull(mGooglePayClient).isReadyToPay(requireNotNull(mCurrentActivity)) { readinessResult ->
            if (readinessResult is GooglePayReadinessResult.ReadyToPay) {
                mPromise?.resolve(true)
                mPromise = null
            } else {
                val map: WritableMap = WritableNativeMap()
                map.putString("message", "is ready to pay return error")
                val error = RNPromiseError(
                        ErrorContext.GOOGLE_PAY_ISSUE,
                        GlobalErrors.NOT_SUPPORTED,
                        Exception("is ready to pay return error")
                )
                mPromise?.reject(error.code, error.message, error.exception, map)
                mPromise = null
            }
        }
    }

    @ReactMethod
    fun pay(parameters: ReadableMap, promise: Promise) {
        mPromise = promise
        val token = parameters.getString("clientToken")
        // clientToken and orderTotal are both required; an empty or null value for either rejects
        // before any client is built.
        if (token == null || token.isEmpty()) {
            val map: WritableMap = WritableNativeMap()
            map.putString("message", "missing client token")
            val error = RNPromiseError(
                ErrorContext.GOOGLE_PAY_ISSUE,
                GlobalErrors.MISSING_REQUIRED_PARAMETER,
                Exception("missing client token ")
            )
            mPromise?.reject(error.code, error.message, error.exception, map)
            mPromise = null
            return
        }

        // The total stays a string and is passed unchanged as the request's price.
        val orderTotal = parameters.getString("orderTotal")
        if (orderTotal == null || orderTotal.isEmpty()) {
            val map: WritableMap = WritableNativeMap()
            map.putString("message", "missing order total")
            val error = RNPromiseError(
                ErrorContext.GOOGLE_PAY_ISSUE,
                GlobalErrors.MISSING_REQUIRED_PARAMETER,
                Exception("missing order total")
            )
            mPromise?.reject(error.code, error.message, error.exception, map)
            mPromise = null
            return
        }

        setupGooglePayClientAndActivity(token)
        if (mGooglePayClient == null || mCurrentActivity == null) {
            handleNotInitialised()
            return
        }

        // The currency defaults to the string form of Currencies.GBP; countryCode and the merchant
        // name may be null and are passed through as they are.
        val currency = parameters.getString("currency") ?: Currencies.GBP.toString()
        val countryCode = parameters.getString("countryCode")
        val merchantName = parameters.getString("googleMerchantName")
        // Only the exact merchantId value "test" selects TEST, and any other value gives
        // PRODUCTION, e.g. "Test" also yields PRODUCTION.
        val environment = if (parameters.getString("merchantId") == "test") "TEST" else "PRODUCTION"

        // The request asks for a shipping address and a full billing address with a final total;
        // sendPaymentMethodNonceResult later reads the billing fields from the nonce.
        val request = GooglePayRequest(
                currency,
                orderTotal,
                GooglePayTotalPriceStatus.TOTAL_PRICE_STATUS_FINAL,
                true,
                isShippingAddressRequired = true,
                billingAddressFormat = GooglePayBillingAddressFormat.FULL,
                googleMerchantName = merchantName,
                countryCode = countryCode,
                environment = environment
        )

        requireNotNull(mGooglePayClient).createPaymentAuthRequest(request) { authResult ->
            if (authResult is GooglePayPaymentAuthRequest.Failure) {
                // A failed auth request passes a null nonce and the error, which
                // handleGooglePayResult hands to handleError.
                handleGooglePayResult(null, authResult.error)
                return@createPaymentAuthRequest
            }

            if (authResult is GooglePayPaymentAuthRequest.ReadyToLaunch) {
                // The listener has to be in place before the launch so the auth result has a
                // receiver. It reads mGooglePayClient when invoked, not when registered.
                GooglePaySharedData.setGooglePayPaymentAuthResultListener {
                    requireNotNull(mGooglePayClient).tokenize(
                        it
                    ) { result ->
                        Log.d("GooglePayModule result", result.toString())
                        // Cancel maps to a null nonce and a null error, which handleError reports
                        // as user cancellation.
                        when (result) {
                            is GooglePayResult.Failure -> handleGooglePayResult(null, result.error)
                            is GooglePayResult.Cancel -> handleGooglePayResult(null, null)
                            is GooglePayResult.Success -> handleGooglePayResult(result.nonce, null)
                        }
                        // Removing the listener after tokenizing means any later delivered result
                        // is dropped until pay registers a new one.
                        GooglePaySharedData.removeGooglePayPaymentAuthResultListener()
                    }
                }

                // requireNotNull throws if there is no current activity; the launcher field is
                // read from the activity cast to MainActivity.
                requireNotNull(currentActivity as MainActivity?).mGooglePayLauncher.launch(authResult)
            }
        }
    }

    /**
     * Both public methods use this shared reject when setup leaves the client or the activity
     * null.
     */
    private fun handleNotInitialised() {
        val map: WritableMap = WritableNativeMap()
        map.putString("message", "google client was not initialized successfully")
        val error = RNPromiseError(
            ErrorContext.GOOGLE_PAY_ISSUE,
            GlobalErrors.INITIALIZATION_FAILED,
            Exception("google client was not initialized successfully")
        )
        mPromise?.reject(error.code, error.message, error.exception, map)
        mPromise = null
    }

    /**
     * Each call replaces the previous client and the cached activity, so later callbacks work
     * against the latest call's client.
     */
    private fun setupGooglePayClientAndActivity(token: String) {
        mCurrentActivity = currentActivity as FragmentActivity?
        mGooglePayClient = GooglePayClient(mContext, token)
    }

    /**
     * Routing order: an error or a null nonce goes to handleError; a nonce that is not a
     * GooglePayCardNonce is rejected here; otherwise the card nonce is sent to JavaScript.
     */
    internal fun handleGooglePayResult(nonce: PaymentMethodNonce?, error: Exception?) {
        if (error != null || nonce == null) {
            handleError(error)
            return
        }

        if (nonce !is GooglePayCardNonce) {
            val map: WritableMap = WritableNativeMap()
            map.putString("message", "not google pay instance")
            val nativeError = RNPromiseError(
                ErrorContext.GOOGLE_PAY_ISSUE,
                "HANDLE_GOOGLEPAY_RESULT",
                Exception("not google pay instance")
            )
            mPromise?.reject(
                    nativeError.code,
                    nativeError.message,
                    nativeError.exception,
                    map
            )
            mPromise = null
            return
        }

        sendPaymentMethodNonceResult(nonce.string, nonce)
        // The promise has already been cleared above, so this reject has no effect
        val map: WritableMap = WritableNativeMap()
        map.putString("message", "payment token is null")
        val nativeError = RNPromiseError(
                ErrorContext.GOOGLE_PAY_ISSUE,
                "HANDLE_GOOGLEPAY_RESULT",
                Exception("payment token is null")
        )
        mPromise?.reject(nativeError.code, nativeError.message, nativeError.exception, map)
        mPromise = null
    }

    /**
     * This returns without action if no promise is pending, for example when a result arrives
     * after the promise was already settled and cleared.
     */
    private fun handleError(error: Exception?) {
        if (mPromise == null) {
            return
        }

        // A null error means the Cancel branch or a failed path with no exception. It is reported
        // like UserCanceledException, with USER_CANCELLATION as the context and no message map.
        if (error == null || error is UserCanceledException) {
            val nativeError =
                RNPromiseError(
                    GlobalErrors.USER_CANCELLATION,
                    "HANDLE_GOOGLEPAY_RESULT",
                    Exception("user canceled")
                )
            mPromise?.reject(nativeError.code, nativeError.message, nativeError.exception)
        } else {
            val map: WritableMap = WritableNativeMap()
            map.putString("message", "payment token is null")
            // Any other exception is passed through as the promise's exception.
            val nativeError = RNPromiseError(
                    ErrorContext.GOOGLE_PAY_ISSUE,
                    "HANDLE_GOOGLEPAY_RESULT",
                    error
            )
            mPromise?.reject(nativeError.code, nativeError.message, nativeError.exception, map)
        }
        mPromise = null
    }

    /**
     * Resolves with a map shaped as nonce, shippingContact with email, userInfo with fullName, and
     * billingAddress with street, city, postalCode, region and countryCode.
     */
    private fun sendPaymentMethodNonceResult(
        paymentMethodNonce: String?,
        googlePayCardNonce: GooglePayCardNonce
    ) {
        if (mPromise == null) {
            return
        }
        val response = Arguments.createMap()

        response.putString("nonce", paymentMethodNonce)
        val shippingContact = Arguments.createMap()
        shippingContact.putString("email", googlePayCardNonce.email)
        response.putMap("shippingContact", shippingContact)

        val userInfo = Arguments.createMap()
        // The full name comes from the billing address's recipient name.
        userInfo.putString("fullName", googlePayCardNonce.billingAddress.recipientName)
        response.putMap("userInfo", userInfo)

        val billingAddress = Arguments.createMap()
        billingAddress.putString("street", googlePayCardNonce.billingAddress.streetAddress)
        billingAddress.putString("city", googlePayCardNonce.billingAddress.locality)
        billingAddress.putString("postalCode", googlePayCardNonce.billingAddress.postalCode)
        billingAddress.putString("region", googlePayCardNonce.billingAddress.region)
        // The two-letter alpha-2 country code from the billing address.
        billingAddress.putString("countryCode", googlePayCardNonce.billingAddress.countryCodeAlpha2)

        response.putMap("billingAddress", billingAddress)
        mPromise?.resolve(response)
        mPromise = null
    }
}
