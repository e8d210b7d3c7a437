// Stand-in for Braintree v5's com.braintreepayments.api.core.UserCanceledException: the payer
// cancelled the payment flow.
package com.braintreepayments.api.core

class UserCanceledException(message: String) : Exception(message)
