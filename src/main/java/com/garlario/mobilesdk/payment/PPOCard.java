package com.garlario.mobilesdk.payment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The card of a payment: a new card by its PAN, or a stored card by its token and last four
 * digits. Only the fields that were set appear in its JSON form.
 */
@SuppressWarnings({"WeakerAccess","unused"})
public class PPOCard {


    private String pan, cv2, expiryDate, cardHolderName, token, lastFour;


    public PPOCard() {}


    public PPOCard setPan(String pan) {
        this.pan = pan;
        return this;
    }

    public PPOCard setCv2(String cv2) {
        this.cv2 = cv2;
        return this;
    }

    /**
     * The expiry date, as MMYY.
     */
    public PPOCard setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
        return this;
    }

    public PPOCard setCardHolderName(String cardHolderName) {
        this.cardHolderName = cardHolderName;
        return this;
    }

    /**
     * The token of a stored card, from an earlier payment's stored method.
     */
    public PPOCard setToken(String token) {
        this.token = token;
        return this;
    }

    public PPOCard setLastFour(String lastFour) {
        this.lastFour = lastFour;
        return this;
    }


    public JSONObject jsonObjectRepresentation() throws JSONException {

        JSONObject json = new JSONObject();
        if (pan != null) json.put("pan", pan);
        if (cv2 != null) json.put("cv2", cv2);
        if (expiryDate != null) json.put("expiryDate", expiryDate);
        if (cardHolderName != null) json.put("cardHolderName", cardHolderName);
        if (token != null) json.put("token", token);
        if (lastFour != null) json.put("lastFour", lastFour);

        return json;
    }

}
