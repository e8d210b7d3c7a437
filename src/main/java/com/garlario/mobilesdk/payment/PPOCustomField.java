/*
 * Holds one name/value pair and serialises it as a single-entry JSON object that uses the name as
 * its key.
 */
package com.garlario.mobilesdk.payment;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"WeakerAccess","unused"})
public class PPOCustomField {


    private String name, value;


    public PPOCustomField() {}


    public PPOCustomField setName(String name) {
        this.name = name;
        return this;
    }

    public PPOCustomField setValue(String value) {
        this.value = value;
        return this;
    }




    public JSONObject jsonObjectRepresentation() throws JSONException {

        JSONObject json = new JSONObject();
        // If either part is null the result is an empty object; name "ref" with value "A1" gives
        // {"ref":"A1"}.
        if (name != null && value != null)
            json.put(name, value);


        return json;
    }

}
