// Stand-in for Braintree v5's com.braintreepayments.api.googlepay.GooglePayCardNonce: the nonce of
// a card paid with Google Pay, with the payer's email and billing address.
package com.braintreepayments.api.googlepay

import com.braintreepayments.api.core.PaymentMethodNonce
import com.braintreepayments.api.core.PostalAddress

class GooglePayCardNonce(
    string: String,
    val email: String?,
    val billingAddress: PostalAddress,
) : PaymentMethodNonce(string)
