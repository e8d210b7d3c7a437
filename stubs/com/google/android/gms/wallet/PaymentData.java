// Stand-in for Google Pay's PaymentData (com.google.android.gms:play-services-wallet, not served
// by any registry here): the JSON result of the payment sheet.
package com.google.android.gms.wallet;

public final class PaymentData {

    private final String json;

    private PaymentData(String json) {
        this.json = json;
    }

    public static PaymentData fromJson(String json) {
        return new PaymentData(json);
    }

    public String toJson() {
        return json;
    }
}
