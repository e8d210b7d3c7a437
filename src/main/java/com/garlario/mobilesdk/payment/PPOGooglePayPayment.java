/*
 * Holds the fields taken from a Google Pay result and serialises them into nested JSON:
 * paymentData holding the token, paymentMethod holding displayName, network and details, and a
 * top-level apiVersion. The setters return this so they can be chained, as buildGooglePayPayment
 * does.
 */
package com.garlario.mobilesdk.payment;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"WeakerAccess","unused"})
public class PPOGooglePayPayment {


    private String token, displayName, network, details, apiVersion;


    public PPOGooglePayPayment() {}


    public PPOGooglePayPayment setToken(String token) {
        this.token = token;
        return this;
    }

    public PPOGooglePayPayment setDisplayName(String displayName) {
        this.displayName = displayName;
        return this;
    }

    public PPOGooglePayPayment setNetwork(String network) {
        this.network = network;
        return this;
    }

    public PPOGooglePayPayment setDetails(String details) {
        this.details = details;
        return this;
    }

    public PPOGooglePayPayment setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
        return this;
    }




    public JSONObject jsonObjectRepresentation() throws JSONException {

        // Null fields are left out, but paymentData and paymentMethod are always present, even as
        // empty objects; apiVersion appears only when it is set.
        JSONObject json = new JSONObject();

        JSONObject paymentData = new JSONObject();
        if (token != null) paymentData.put("token", token);

        JSONObject paymentMethod = new JSONObject();
        if (displayName != null) paymentMethod.put("displayName", displayName);
        if (network != null) paymentMethod.put("network", network);
        if (details != null) paymentMethod.put("details", details);

        json.put("paymentData", paymentData);
        json.put("paymentMethod", paymentMethod);
        if (apiVersion != null) json.put("apiVersion", apiVersion);

        return json;
    }

}
