package com.garlario.mobilesdk.payment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A billing address built with chained setters. Only the fields that were set appear in its JSON
 * form.
 */
@SuppressWarnings({"WeakerAccess","unused"})
public class PPOBillingAddress {


    private String line1, line2, line3, line4, city, region, postcode, countryCode;


    public PPOBillingAddress() {
    }


    /**
     * The street name and number
     */
    public PPOBillingAddress setLine1(String line1) {
        this.line1 = line1;
        return this;
    }

    /**
     * Further subdivisions within the state, such as the apartment number.
     */
    public PPOBillingAddress setLine2(String line2) {
        this.line2 = line2;
        return this;
    }

    /**
     * A further subdivision of the apartment number.
     */
    public PPOBillingAddress setLine3(String line3) {
        this.line3 = line3;
        return this;
    }

    /**
     * The further subdivisions of line 3.
     */
    public PPOBillingAddress setLine4(String line4) {
        this.line4 = line4;
        return this;
    }

    /**
     * The city name or locality.
     */
    public PPOBillingAddress setCity(String city) {
        this.city = city;
        return this;
    }

    /**
     * The state or territory.
     */
    public PPOBillingAddress setRegion(String region) {
        this.region = region;
        return this;
    }

    /**
     * The postal or ZIP-code.
     */
    public PPOBillingAddress setPostcode(String postcode) {
        this.postcode = postcode;
        return this;
    }

    /**
     * The ISO country code
     */
    public PPOBillingAddress setCountryCode(String countryCode) {
        this.countryCode = countryCode;
        return this;
    }

    /**
     * The ISO country code
     */
    public String getCountryCode() {
        // Returns the code exactly as it was set. No format check is made here.
        return countryCode;
    }


    // Builds a new object on each call. Null fields are left out rather than written as JSON null,
    // so an address with nothing set gives {}. Each key is the name of its field.
    public JSONObject jsonObjectRepresentation() throws JSONException {

        JSONObject json = new JSONObject();
        if (line1 != null) json.put("line1", line1);
        if (line2 != null) json.put("line2", line2);
        if (line3 != null) json.put("line3", line3);
        if (line4 != null) json.put("line4", line4);
        if (city != null) json.put("city", city);
        if (region != null) json.put("region", region);
        if (postcode != null) json.put("postcode", postcode);
        if (countryCode != null) json.put("countryCode", countryCode);

        return json;
    }

}
