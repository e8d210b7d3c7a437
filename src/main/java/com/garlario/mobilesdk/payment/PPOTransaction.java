package com.garlario.mobilesdk.payment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The transaction part of a payment request. Only the fields that were set appear in its JSON
 * form.
 */
@SuppressWarnings({"WeakerAccess","unused"})
public class PPOTransaction {


    private String currency, transactionDescription, merchantRef, isRecurring, isDeferred;
    private Double amount;


    public PPOTransaction() {}


    /**
     * The ISO 4217 currency code, for example "GBP".
     */
    public PPOTransaction setCurrency(String currency) {
        this.currency = currency;
        return this;
    }

    /**
     * The amount in units of the currency, for example 19.99.
     */
    public PPOTransaction setAmount(Double amount) {
        this.amount = amount;
        return this;
    }

    public PPOTransaction setTransactionDescription(String transactionDescription) {
        this.transactionDescription = transactionDescription;
        return this;
    }

    /**
     * The merchant's own reference for the transaction.
     */
    public PPOTransaction setMerchantRef(String merchantRef) {
        this.merchantRef = merchantRef;
        return this;
    }

    public PPOTransaction setIsRecurring(String isRecurring) {
        this.isRecurring = isRecurring;
        return this;
    }

    public PPOTransaction setIsDeferred(String isDeferred) {
        this.isDeferred = isDeferred;
        return this;
    }

    public Double getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }


    public JSONObject jsonObjectRepresentation() throws JSONException {

        JSONObject json = new JSONObject();
        if (currency != null) json.put("currency", currency);
        if (amount != null) json.put("amount", amount);
        if (transactionDescription != null) json.put("transactionDescription", transactionDescription);
        if (merchantRef != null) json.put("merchantRef", merchantRef);
        if (isRecurring != null) json.put("isRecurring", isRecurring);
        if (isDeferred != null) json.put("isDeferred", isDeferred);

        return json;
    }

}
