package com.garlario.mobilesdk.payment;

/**
 * Receives the outcome of a PPOPayment, exactly once and on the main thread.
 */
public interface PPOPaymentDelegate {

    /**
     * The gateway accepted the request and answered with a payment response. Its processing
     * status tells whether the payment went through.
     */
    void cardPaymentProceedWithSuccess(PPOPaymentType paymentType, PPOPaymentResponse paymentResponse);

    /**
     * The request failed: the gateway declined it or could not be reached.
     */
    void cardPaymentProceedWithFailure(PPOPaymentType paymentType, String errorInfo);
}
