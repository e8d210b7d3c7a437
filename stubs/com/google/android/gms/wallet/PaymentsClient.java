// Stand-in for Google Pay's PaymentsClient (com.google.android.gms:play-services-wallet, not
// served by any registry here). No one can pick a card on the payment sheet here, so the sheet
// ends cancelled, unless a sheet has been set that answers the request with a payment.
package com.google.android.gms.wallet;

import com.google.android.gms.tasks.Task;

import java.util.function.Function;

public class PaymentsClient {

    private static Function<PaymentDataRequest, PaymentData> sheet;

    PaymentsClient() {}

    /**
     * Sets what the payment sheet answers each request with: a payment, or null when cancelled.
     * Null (the default) cancels every request.
     */
    public static void setSheet(Function<PaymentDataRequest, PaymentData> sheet) {
        PaymentsClient.sheet = sheet;
    }

    public Task<PaymentData> loadPaymentData(PaymentDataRequest request) {
        Function<PaymentDataRequest, PaymentData> current = sheet;
        return new Task<>(current == null ? null : current.apply(request));
    }
}
