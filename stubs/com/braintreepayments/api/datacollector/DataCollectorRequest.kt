// Stand-in for Braintree v5's com.braintreepayments.api.datacollector.DataCollectorRequest: what a
// device data collection is asked for.
package com.braintreepayments.api.datacollector

class DataCollectorRequest(val hasUserLocationConsent: Boolean)
