// Stand-in for Braintree v5's com.braintreepayments.api.googlepay.GooglePayPaymentAuthResult: what
// the Google Pay sheet gave back, the payment data (JSON) the payer approved or an error.
package com.braintreepayments.api.googlepay

class GooglePayPaymentAuthResult(val paymentData: String?, val error: Exception?)
