package com.garlario.mobilesdk.payment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Continuous authority terms. All three values are stored and sent as strings, including the
 * instalment count.
 */
@SuppressWarnings({"WeakerAccess","unused"})
public class PPOContinuousAuthorityAgreement {


    private String minFrequency, expiry, numberOfInstalments;


    public PPOContinuousAuthorityAgreement() {}


    /**
     * The minimum period between each collection, in the format as per the ISO 8601 duration specification
     */
    public PPOContinuousAuthorityAgreement setMinFrequency(String minFrequency) {
        this.minFrequency = minFrequency;
        return this;
    }

    /**
     * The expiry of the continuous authority agreement on the supplied card in YYYY-MM-DD format.
     */
    public PPOContinuousAuthorityAgreement setExpiry(String expiry) {
        this.expiry = expiry;
        return this;
    }

    /**
     * The number of installments which are to be collected through the token created by the continuous authority agreement
     */
    public PPOContinuousAuthorityAgreement setNumberOfInstalments(String numberOfInstalments) {
        this.numberOfInstalments = numberOfInstalments;
        return this;
    }




    // Null fields are omitted, so an empty agreement gives {}. Values are passed through
    // unchecked, so the caller must supply the ISO 8601 and YYYY-MM-DD formats.
    public JSONObject jsonObjectRepresentation() throws JSONException {

        JSONObject json = new JSONObject();
        if (minFrequency != null) json.put("minFrequency", minFrequency);
        if (expiry != null) json.put("expiry", expiry);
        if (numberOfInstalments != null) json.put("numberOfInstalments", numberOfInstalments);

        return json;
    }

}
