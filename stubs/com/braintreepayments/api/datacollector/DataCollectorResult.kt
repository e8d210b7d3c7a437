// Stand-in for Braintree v5's com.braintreepayments.api.datacollector.DataCollectorResult: the
// device data, or why it could not be collected. Not sealed, so a `when` need not cover it all.
package com.braintreepayments.api.datacollector

abstract class DataCollectorResult {
    class Success(val deviceData: String) : DataCollectorResult()

    class Failure(val error: Exception) : DataCollectorResult()
}
