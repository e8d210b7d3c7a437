// Stand-in for Braintree v5's com.braintreepayments.api.core.PostalAddress: an address a payment
// method returns.
package com.braintreepayments.api.core

class PostalAddress(
    val recipientName: String?,
    val streetAddress: String?,
    val locality: String?,
    val postalCode: String?,
    val region: String?,
    val countryCodeAlpha2: String?,
)
