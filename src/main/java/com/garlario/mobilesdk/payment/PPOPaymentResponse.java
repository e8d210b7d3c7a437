/*
 * Turns the JSON reply of a 2xx gateway call into read-only objects, all built once through the
 * package-private constructor that PPOPayment calls. Each nested class reads one sub-object. part
 * supplies an empty object for a missing one, so the processing, transaction, customer and card
 * getters never return null themselves.
 */
package com.garlario.mobilesdk.payment;

import org.json.JSONObject;

/**
 * The gateway's answer to a payment request. Every part is present, empty when the answer lacks
 * it, except the stored method, which is null when no card was stored. A field the answer lacks
 * reads as null; the transaction time and a stored method's token read as "" instead.
 */
@SuppressWarnings({"WeakerAccess","unused"})
public class PPOPaymentResponse {


    private final Processing processing;
    private final Transaction transaction;
    private final Customer customer;
    private final PaymentMethod paymentMethod;


    // The four parts are read independently, so a reply of {} still gives a response whose parts
    // are empty, e.g. a null status.
    PPOPaymentResponse(JSONObject json) {
        this.processing = new Processing(part(json, "processing"));
        this.transaction = new Transaction(part(json, "transaction"));
        this.customer = new Customer(part(json, "customer"));
        this.paymentMethod = new PaymentMethod(part(json, "paymentMethod"));
    }

    private static JSONObject part(JSONObject json, String name) {
        // optJSONObject returns null both for a missing key and for a value that is not an object,
        // e.g. "processing":"x", and either way the part is empty.
        JSONObject part = json.optJSONObject(name);
        return part != null ? part : new JSONObject();
    }

    public Processing getProcessing() { return processing; }

    public Transaction getTransaction() { return transaction; }

    public Customer getCustomer() { return customer; }

    public PaymentMethod getPaymentMethod() { return paymentMethod; }


    public static class Processing {
        private final String result, status;

        Processing(JSONObject json) {
            // optString with a null fallback gives null for a missing key but turns other values
            // into text, e.g. a numeric amount of 19.99 reads as "19.99".
            result = json.optString("result", null);
            status = json.optString("status", null);
        }

        public String getResult() { return result; }

        /**
         * "SUCCESS" when the payment went through.
         */
        public String getStatus() { return status; }
    }

    public static class Transaction {
        private final String transactionId, amount, transactionTime;

        Transaction(JSONObject json) {
            transactionId = json.optString("transactionId", null);
            amount = json.optString("amount", null);
            // Without a fallback, optString returns "" for a missing key, so a caller cannot tell
            // a missing time from an empty one.
            transactionTime = json.optString("transactionTime");
        }

        public String getTransactionId() { return transactionId; }

        public String getAmount() { return amount; }

        public String getTransactionTime() { return transactionTime; }
    }

    public static class Customer {
        private final String merchantRef;

        Customer(JSONObject json) {
            merchantRef = json.optString("merchantRef", null);
        }

        public String getMerchantRef() { return merchantRef; }
    }

    public static class PaymentMethod {
        private final Card card;
        private final StoredMethod storedMethod;

        PaymentMethod(JSONObject json) {
            card = new Card(part(json, "card"));
            // Unlike card, the stored method gets no empty default, so check getStoredMethod for
            // null before calling getToken.
            JSONObject stored = json.optJSONObject("storedMethod");
            storedMethod = stored != null ? new StoredMethod(stored) : null;
        }

        public Card getCard() { return card; }

        public StoredMethod getStoredMethod() { return storedMethod; }
    }

    public static class Card {
        private final String cardType, cardScheme, lastFour, expiryDate;

        Card(JSONObject json) {
            cardType = json.optString("cardType", null);
            cardScheme = json.optString("cardScheme", null);
            lastFour = json.optString("lastFour", null);
            expiryDate = json.optString("expiryDate", null);
        }

        public String getCardType() { return cardType; }

        public String getCardScheme() { return cardScheme; }

        public String getLastFour() { return lastFour; }

        public String getExpiryDate() { return expiryDate; }
    }

    /**
     * A card the gateway stored, to be paid with later by its token.
     */
    public static class StoredMethod {
        private final String token;

        StoredMethod(JSONObject json) {
            token = json.optString("token");
        }

        public String getToken() { return token; }
    }

}
