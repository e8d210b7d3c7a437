/*
 * Runs a PayPal checkout through the Braintree SDK and settles one JavaScript promise with the
 * outcome. pay validates its parameters, builds a PayPalClient on the current activity, and
 * creates an auth request. It launches that request through MainActivity's mPayPalLauncher and
 * saves the pending-request string in shared preferences. When the host resumes or gets a new
 * intent, handleReturnToApp reads that string back and passes it with the intent to the launcher.
 * On success it tokenizes and resolves the promise with nonce and email; other outcomes reject.
 * mPromise is the only shared slot: each settlement nulls it, so at most one pay flow awaits a
 * result.
 */
package com.norbetia

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.braintreepayments.api.core.UserCanceledException
import com.braintreepayments.api.paypal.PayPalAccountNonce
import com.braintreepayments.api.paypal.PayPalCheckoutRequest
import com.braintreepayments.api.paypal.PayPalClient
import com.braintreepayments.api.paypal.PayPalPaymentAuthRequest
import com.braintreepayments.api.paypal.PayPalPaymentAuthResult
import com.braintreepayments.api.paypal.PayPalPaymentIntent
import com.braintreepayments.api.paypal.PayPalPaymentUserAction
import com.braintreepayments.api.paypal.PayPalPendingRequest
import com.braintreepayments.api.paypal.PayPalResult
import com.facebook.react.bridge.ActivityEventListener
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.LifecycleEventListener
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.facebook.react.bridge.WritableNativeMap
import javax.net.ssl.SSLException

class PayPalModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext), ActivityEventListener, LifecycleEventListener {
    /**
     * The React context, not the activity, is used for shared preferences and for
     * createPaymentAuthRequest.
     */
    private val mContext: Context = reactContext
    /**
     * Refreshed by setupPayPalClient on each pay call. It is null when no activity was attached at
     * that moment.
     */
    private var mCurrentActivity: FragmentActivity? = null
    /**
     * Assigned only by setupPayPalClient when an activity exists. pay checks mCurrentActivity
     * before it uses this client.
     */
    private lateinit var mPayPalClient: PayPalClient
    /**
     * The pending JavaScript promise. Every path that resolves or rejects it sets it back to null,
     * so a second settlement does nothing.
     */
    private var mPromise: Promise? = null

    init {
        // Registration routes onNewIntent and onHostResume to this module, which is how the return
        // from PayPal reaches handleReturnToApp.
        reactContext.addLifecycleEventListener(this)
        reactContext.addActivityEventListener(this)
    }

    override fun getName(): String {
        return "PayPal"
    }

    @ReactMethod
    @Throws(SSLException::class)
    fun pay(parameters: ReadableMap, promise: Promise) {
        // A new pay call first settles any earlier promise with no result, then replaces it.
        handleError(null)
        mPromise = promise

        val token = parameters.getString("clientToken")

        // A missing or empty token rejects at once with MISSING_REQUIRED_PARAMETER under the
        // PAY_PAL_ISSUE code. The slot is then cleared so the later handlers find no promise.
        if (token.isNullOrEmpty()) {
            val errorMap: WritableMap = WritableNativeMap();
            errorMap.putString("message", "missing client token")
            
            val onErrorEvent = RNPromiseError(
                ErrorContext.PAY_PAL_ISSUE,
                GlobalErrors.MISSING_REQUIRED_PARAMETER,
                Exception("missing client token")
            );
                

            mPromise?.reject(onErrorEvent.code, onErrorEvent.message, onErrorEvent.exception, errorMap);


            mPromise = null
            return
        }

        // The same fixed scheme string is passed to setupPayPalClient both as a parsed Uri and as
        // a plain string.
        val deepLinkFallbackUrlScheme = "tc-se-prod"

        if (deepLinkFallbackUrlScheme.isEmpty()) {
            val errorMap: WritableMap = WritableNativeMap();
            errorMap.putString("message", "missing deepLinkFallbackUrlScheme")
            
            val onErrorEvent = RNPromiseError(
                ErrorContext.PAY_PAL_ISSUE,
                GlobalErrors.MISSING_REQUIRED_PARAMETER,
                Exception("missing APP_DEEPLINK_URL in env")
            );

            mPromise?.reject(onErrorEvent.code, onErrorEvent.message, onErrorEvent.exception, errorMap);

            mPromise = null
            return
        }

        val orderTotal = parameters.getString("orderTotal")

        if (orderTotal.isNullOrEmpty()) {
            val errorMap: WritableMap = WritableNativeMap();
            errorMap.putString("message", "missing order total")
            
            val onErrorEvent = RNPromiseError(
                ErrorContext.PAY_PAL_ISSUE,  
                GlobalErrors.MISSING_REQUIRED_PARAMETER, 
                Exception("missing order total"))

            // This reject overload takes the map as userInfo and passes no Throwable, unlike the
            // two checks above.
            mPromise?.reject(onErrorEvent.code, onErrorEvent.message, errorMap);

            mPromise = null
            return
        }

        // The client is built afresh on each pay call, on the current activity and with this
        // call's token.
        setupPayPalClient(token, deepLinkFallbackUrlScheme)

        // With no activity, setupPayPalClient left the client unassigned, so the promise is
        // rejected with INITIALIZATION_FAILED instead.
        if (mCurrentActivity == null) {
            handleNotInitialised()
        } else {
            // When no currency is given, the string form of Currencies.GBP is used.
            val currencyCode = parameters.getString("currency") ?: Currencies.GBP.toString()
            val locale = parameters.getString("localeCode")
            val hasUserLocationConsent = parameters.getBoolean("hasUserLocationConsent")

            // valueOf matches enum names exactly. For example, "sale" in lower case throws
            // IllegalArgumentException and falls back to SALE, the same result as an absent value.
            val intent = try {
                val intentFromParams = parameters.getString("intent")

                PayPalPaymentIntent.valueOf(
                    intentFromParams ?: PayPalPaymentIntent.SALE.toString()
                )
            } catch (e: IllegalArgumentException) {
                PayPalPaymentIntent.SALE //fallback
            }

            // This uses the same exact-name lookup as the intent, with USER_ACTION_COMMIT as the
            // fallback for absent or unknown names.
            val userAction = try {
                val userActionFromParams = parameters.getString("userAction")

                PayPalPaymentUserAction.valueOf(
                    userActionFromParams ?: PayPalPaymentUserAction.USER_ACTION_COMMIT.toString()
                )
            } catch (e: IllegalArgumentException) {
                PayPalPaymentUserAction.USER_ACTION_COMMIT //fallback
            }

            val payPalCheckoutRequest = PayPalCheckoutRequest(
                orderTotal,
                hasUserLocationConsent,
                intent,
                userAction,
                currencyCode,
                localeCode = locale
            )

            // The callback gets either ReadyToLaunch, which is launched, or Failure, which
            // rejects. The promise stays open across the launch until the app is returned to.
            mPayPalClient.createPaymentAuthRequest(mContext, payPalCheckoutRequest) { payPalPaymentAuthRequest ->


                if (payPalPaymentAuthRequest is PayPalPaymentAuthRequest.ReadyToLaunch) {
                    // mCurrentActivity was checked non-null before this call. requireNotNull gives
                    // the non-null type and throws IllegalArgumentException if it has since become
                    // null.
                    val activity = requireNotNull(mCurrentActivity)
                    val authRequestResult: PayPalPendingRequest =
                        (activity as MainActivity).mPayPalLauncher.launch(activity, payPalPaymentAuthRequest)

                    if (authRequestResult is PayPalPendingRequest.Started) {
                        val stringRequest: String = authRequestResult.pendingRequestString
                        // Persisting the string lets handleReturnToApp, on a later resume or new
                        // intent, resume this flow.
                        storePendingRequest(stringRequest)
                    } else if (authRequestResult is PayPalPendingRequest.Failure) {
                        // A failed launch rejects the promise and removes any stored request left
                        // over from an earlier flow.
                        handleError(authRequestResult.error)
                        clearStoredPendingRequest()
                    }

                } else if (payPalPaymentAuthRequest is PayPalPaymentAuthRequest.Failure) {
                    handleError(payPalPaymentAuthRequest.error)
                    clearStoredPendingRequest()
                }
            }
        }
    }

    private fun handleReturnToApp(activityIntent: Intent) {

        // With nothing stored, no flow is in progress and the return is ignored. This is what
        // makes the resume check harmless on ordinary resumes.
        val pendingRequestStringFromStore = fetchPendingRequestFromStore()

        if (pendingRequestStringFromStore != null) {
            // Throws IllegalArgumentException if no activity is attached. onHostResume checks for
            // one first, but onNewIntent does not.
            val activity = requireNotNull(currentActivity)
            val returnFromPayPal: PayPalPaymentAuthResult =
                (activity as MainActivity).mPayPalLauncher.handleReturnToApp(
                    PayPalPendingRequest.Started(
                        pendingRequestStringFromStore
                    ), activityIntent
                )


            if (returnFromPayPal is PayPalPaymentAuthResult.Success) {
                // tokenize completes asynchronously, so the stored request is cleared before the
                // promise is settled.
                completePayPalFlow(returnFromPayPal)
                clearStoredPendingRequest()
            } else if (returnFromPayPal is PayPalPaymentAuthResult.NoResult) {
                // NoResult rejects through the null branch of handleError with the "No result"
                // message.
                handleError(null)
                clearStoredPendingRequest()
            } else if (returnFromPayPal is PayPalPaymentAuthResult.Failure) {
                clearStoredPendingRequest()
                handleError(returnFromPayPal.error)
            }
        }
    }

    //paypal callback
    private fun completePayPalFlow(paymentAuthResult: PayPalPaymentAuthResult.Success) {
        // The tokenize callback resolves with the nonce on success and rejects on failure. A
        // cancel here is rejected with USER_CANCELLATION, the same way handleError treats
        // UserCanceledException.
        mPayPalClient.tokenize(paymentAuthResult) { payPalResult ->
            if (payPalResult is PayPalResult.Success) {
                sendPaymentMethodNonceResult(payPalResult.nonce)
            } else if (payPalResult is PayPalResult.Failure) {
                handleError(payPalResult.error)
            } else if (payPalResult is PayPalResult.Cancel) {
            
                val onCancel = RNPromiseError(
                    GlobalErrors.USER_CANCELLATION,
                    GlobalErrors.USER_CANCELLATION,  
                    Exception("user canceled"))

                mPromise?.reject(onCancel.code, onCancel.message, onCancel.exception);
                mPromise = null
            }
        }
    }

    private fun storePendingRequest(stringRequest: String) {
        // The "paypal_prefs" file and the "paypal_pending_request" key are shared by the store,
        // fetch and clear helpers. apply updates the in-memory value at once and writes to disk in
        // the background.
        val preferences = mContext.getSharedPreferences(
            "paypal_prefs",
            Context.MODE_PRIVATE
        )
        val editor = preferences.edit()
        editor.putString("paypal_pending_request", stringRequest)
        editor.apply()
    }

    private fun fetchPendingRequestFromStore(): String? {
        val preferences = mContext.getSharedPreferences(
            "paypal_prefs",
            Context.MODE_PRIVATE
        )
        // Returns null when nothing is stored, which handleReturnToApp reads as no flow in
        // progress.
        return preferences.getString("paypal_pending_request", null)
    }

    private fun clearStoredPendingRequest() {
        val preferences = mContext.getSharedPreferences(
            "paypal_prefs",
            Context.MODE_PRIVATE
        )
        val editor = preferences.edit()
        editor.remove("paypal_pending_request")
        editor.apply()
    }

    @Throws(SSLException::class)
    private fun setupPayPalClient(token: String, deepLinkFallbackUrlScheme: String) {
        // The nullable cast keeps a null activity null. A non-null activity that is not a
        // FragmentActivity throws ClassCastException here.
        mCurrentActivity = currentActivity as FragmentActivity?
        if (mCurrentActivity != null) {
            mPayPalClient = PayPalClient(
                requireNotNull(mCurrentActivity),
                token,
                Uri.parse(deepLinkFallbackUrlScheme),
                deepLinkFallbackUrlScheme
            )
        }
    }

    private fun handleNotInitialised() {
        val errorMap: WritableMap = WritableNativeMap()
        errorMap.putString("message", "paypal client was not initialized successfully")

        val onErrorEvent = RNPromiseError(
            ErrorContext.PAY_PAL_ISSUE,
            GlobalErrors.INITIALIZATION_FAILED,
            Exception("paypal client was not initialized successfully"))


        mPromise?.reject(onErrorEvent.code, onErrorEvent.message, onErrorEvent.exception, errorMap)
        mPromise = null
    }

    private fun handleError(error: Exception?) {
        // Does nothing if no promise is pending. Otherwise it rejects in one of three ways: a null
        // error gives "No result", UserCanceledException gives USER_CANCELLATION as both code and
        // message, and anything else gives PAY_PAL_ISSUE with the error's text.
        if (mPromise != null) {

            if (error == null) {
                val errorMap: WritableMap = WritableNativeMap();
                errorMap.putString("message", "ne result")
                
                val onErrorEvent = RNPromiseError(
                    ErrorContext.PAY_PAL_ISSUE,
                    "No result",
                    Exception("no result"))

                mPromise?.reject(
                    onErrorEvent.code,
                    onErrorEvent.message,
                    onErrorEvent.exception,
                    errorMap
                );
                mPromise = null
            } else if (error is UserCanceledException) {
            
                val onCancel = RNPromiseError(
                    GlobalErrors.USER_CANCELLATION,
                    GlobalErrors.USER_CANCELLATION,
                    Exception("user canceled"))

                mPromise?.reject(onCancel.code, onCancel.message, onCancel.exception);
                mPromise = null
            } else {
                val errorMap: WritableMap = WritableNativeMap();
                errorMap.putString("message", "error in handleError method")
                
                val onErrorEvent = RNPromiseError(
                    ErrorContext.PAY_PAL_ISSUE,
                    error.message ?: error.toString(),
                    Exception("error in handleError method"));

                mPromise?.reject(
                    onErrorEvent.code,
                    onErrorEvent.message,
                    onErrorEvent.exception,
                    errorMap
                );

                mPromise = null
            }
        }
    }

    private fun sendPaymentMethodNonceResult(payPalAccountNonce: PayPalAccountNonce) {
        val nonceMap = Arguments.createMap()
        // The nonce string and the payer email go back to JavaScript as the map that resolves the
        // promise.
        nonceMap.putString("nonce", payPalAccountNonce.string)
        nonceMap.putString("email", payPalAccountNonce.email)

        mPromise?.resolve(nonceMap)
        mPromise = null
    }

    /**
     * Left empty because the PayPal return arrives as an intent, handled in onNewIntent and
     * onHostResume.
     */
    override fun onActivityResult(
        activity: Activity,
        requestCode: Int,
        resultCode: Int,
        intent: Intent?
    ) {
    }

    /**
     * A new intent delivered to the running activity is checked for a PayPal return.
     */
    override fun onNewIntent(intent: Intent) {
        handleReturnToApp(intent)
    }

    /**
     * Also checks the current activity's intent on resume; clearing the stored request after
     * handling keeps repeated resumes from reprocessing it.
     */
    override fun onHostResume() {
        if (currentActivity != null) {
            val activityIntent = currentActivity!!.intent
            handleReturnToApp(activityIntent)
        }
    }

    override fun onHostPause() {
    }

    override fun onHostDestroy() {
    }
}
