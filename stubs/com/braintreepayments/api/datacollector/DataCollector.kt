// Stand-in for Braintree v5's com.braintreepayments.api.datacollector.DataCollector: collects the
// device data (a JSON with a correlation id for the session) that goes with a payment for fraud
// checks. The id is derived from the authorization and the app; no device fingerprint is taken.
package com.braintreepayments.api.datacollector

import android.content.Context
import java.util.UUID
import org.json.JSONObject

class DataCollector(context: Context, private val authorization: String) {

    fun collectDeviceData(
        context: Context,
        request: DataCollectorRequest,
        callback: DataCollectorCallback
    ) {
        if (authorization.isBlank()) {
            callback.onDataCollectorResult(
                DataCollectorResult.Failure(Exception("Invalid authorization"))
            )
            return
        }
        val correlationId = UUID.nameUUIDFromBytes(
            (authorization + ":" + context.packageName).toByteArray()
        ).toString().replace("-", "")
        val deviceData = JSONObject().put("correlation_id", correlationId).toString()
        callback.onDataCollectorResult(DataCollectorResult.Success(deviceData))
    }
}

fun interface DataCollectorCallback {
    fun onDataCollectorResult(dataCollectorResult: DataCollectorResult)
}
