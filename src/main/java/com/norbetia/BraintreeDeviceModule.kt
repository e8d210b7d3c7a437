/*
 * Collects device data through the Braintree DataCollector and returns it to JavaScript as a
 * promise result. The caller passes a client token and a location-consent flag. The method rejects
 * early if the token or the current activity is missing. Otherwise it builds a collector and
 * request, and its callback settles the promise once: it resolves only on a non-empty success and
 * rejects in every other case.
 */
package com.norbetia

import com.braintreepayments.api.datacollector.DataCollector
import com.braintreepayments.api.datacollector.DataCollectorRequest
import com.braintreepayments.api.datacollector.DataCollectorResult
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class BraintreeDeviceModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {
    private var mContext: ReactApplicationContext
    init {
        mContext = reactContext
    }


    /**
     * React Native uses this string as the key under which JavaScript finds the module.
     */
    override fun getName(): String {
        return "BraintreeDeviceModule"
    }

    @ReactMethod
    fun getDeviceData(token: String?, hasUserLocationConsent: Boolean = false, promise: Promise) {
        if (token == null) {
            val error = RNPromiseError(
                ErrorContext.DATA_COLLECTOR_ISSUE,
                GlobalErrors.MISSING_REQUIRED_PARAMETER
            )
            promise.reject(error.code, error.message)
            return
        }
        // The collector needs a live activity, and currentActivity is null when none is attached
        // to the React context.
        val activity = currentActivity
        if (activity == null) {
            val error = RNPromiseError(ErrorContext.DATA_COLLECTOR_ISSUE, "COLLECT_DEVICE_DATA")
            promise.reject(error.code, error.message)
            return
        }

        val dataCollector = DataCollector(mContext, token)
        val request = DataCollectorRequest(hasUserLocationConsent)

        dataCollector.collectDeviceData(activity, request) { result ->
            when (result) {
                is DataCollectorResult.Success -> {
                    val deviceData = result.deviceData
                    // An empty device-data string counts as failure and falls through to the
                    // shared reject below.
                    if (deviceData.length > 0) {
                        promise.resolve(deviceData)
                        // Returning here keeps the reject below from also running, so each
                        // callback settles the promise only once.
                        return@collectDeviceData
                    }
                }
            }

            // Reached for any non-Success result and for empty data.
            val error = RNPromiseError(
                ErrorContext.DATA_COLLECTOR_ISSUE,
                "COLLECT_DEVICE_DATA"
            )
            promise.reject(error.code, error.message, error.exception)
        }
    }
}
