package com.garlario.mobilesdk.payment;

/**
 * The flow that a delegate callback reports on.
 */
public enum PPOPaymentType {
    PPOPaymentTypeGuest,
    PPOPaymentTypeToken
}
