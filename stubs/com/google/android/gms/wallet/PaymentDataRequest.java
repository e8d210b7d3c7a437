// Stand-in for Google Pay's PaymentDataRequest (com.google.android.gms:play-services-wallet, not
// served by any registry here): the request JSON that the payment sheet is opened with.
package com.google.android.gms.wallet;

public final class PaymentDataRequest {

    private final String json;

    private PaymentDataRequest(String json) {
        this.json = json;
    }

    public static PaymentDataRequest fromJson(String json) {
        return new PaymentDataRequest(json);
    }

    public String toJson() {
        return json;
    }
}
