/*
 * Collects a consumer's date of birth, surname, account number and postcode through chainable
 * setters and serialises them into a JSON object with matching keys.
 */
package com.garlario.mobilesdk.payment;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"WeakerAccess","unused"})
public class PPOFinancialService {


    private String dateOfBirth, surname, accountNumber, postCode;


    public PPOFinancialService() {}


    /**
     * The date of birth (YYYY-MM-DD).
     */
    public PPOFinancialService setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
        return this;
    }

    /**
     * The surname.
     */
    public PPOFinancialService setSurname(String surname) {
        this.surname = surname;
        return this;
    }

    /**
     * The consumer's account number.
     */
    public PPOFinancialService setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
        return this;
    }

    /**
     * The postcode.
     */
    public PPOFinancialService setPostCode(String postCode) {
        this.postCode = postCode;
        return this;
    }




    public JSONObject jsonObjectRepresentation() throws JSONException {

        // Only non-null fields are written, so an instance with only a surname set gives
        // {"surname": ...} and an untouched one gives an empty object; values are copied as given,
        // so the caller must supply the YYYY-MM-DD date format.
        JSONObject json = new JSONObject();
        if (dateOfBirth != null) json.put("dateOfBirth", dateOfBirth);
        if (surname != null) json.put("surname", surname);
        if (accountNumber != null) json.put("accountNumber", accountNumber);
        if (postCode != null) json.put("postCode", postCode);

        return json;
    }

}
