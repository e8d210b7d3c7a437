/*
 * Holds the customer fields that PPOPayment's requestBody places under "customer". Each setter
 * returns the same object so the fields can be chained before processing, and getMerchantRef reads
 * back the reference that was set.
 */
package com.garlario.mobilesdk.payment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The paying customer. Only the fields that were set appear in its JSON form.
 */
@SuppressWarnings({"WeakerAccess","unused"})
public class PPOCustomer {


    private String email, telephone, merchantRef;


    public PPOCustomer() {}


    public PPOCustomer setEmail(String email) {
        this.email = email;
        return this;
    }

    public PPOCustomer setTelephone(String telephone) {
        this.telephone = telephone;
        return this;
    }

    /**
     * The merchant's own reference for the customer.
     */
    public PPOCustomer setMerchantRef(String merchantRef) {
        this.merchantRef = merchantRef;
        return this;
    }

    public String getMerchantRef() {
        return merchantRef;
    }


    public JSONObject jsonObjectRepresentation() throws JSONException {

        JSONObject json = new JSONObject();
        // A null field is left out instead of being written as a JSON null, so setting a field
        // back to null removes its key, while an empty string is still sent.
        if (email != null) json.put("email", email);
        if (telephone != null) json.put("telephone", telephone);
        if (merchantRef != null) json.put("merchantRef", merchantRef);

        return json;
    }

}
