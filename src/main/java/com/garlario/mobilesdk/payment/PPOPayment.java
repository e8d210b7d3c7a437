/*
 * Sends one card payment to the gateway and reports its outcome. The setters only store parts. A
 * process call builds the JSON body and the URL on the calling thread, then a new worker thread
 * POSTs the body and hands the result to deliver, which posts the delegate callback to the
 * activity's main thread. Credentials must be set before either process method is called, since
 * process reads them without a null check. Both process methods send the same request: which card
 * fields were set decides the kind, and the type only tags the callback.
 */
package com.garlario.mobilesdk.payment;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A card payment through the Pay360 gateway, built with chained setters. processGuestPayment pays
 * with a new card (its PAN), processTokenPayment with a stored card (its token). The request is
 * sent off the main thread, and the delegate hears the outcome exactly once, on the main thread.
 */
@SuppressWarnings({"WeakerAccess","unused"})
public class PPOPayment {


    private final Activity activity;
    private final PPOPaymentDelegate delegate;
    private PPOCredentials credentials;
    private PPOTransaction transaction;
    private PPOCard card;
    private PPOBillingAddress billingAddress;
    private PPOCustomer customer;


    public PPOPayment(Activity activity, PPOPaymentDelegate delegate) {
        this.activity = activity;
        this.delegate = delegate;
    }


    public PPOPayment setCredentials(PPOCredentials credentials) {
        this.credentials = credentials;
        return this;
    }

    public PPOPayment setTransaction(PPOTransaction transaction) {
        this.transaction = transaction;
        return this;
    }

    public PPOPayment setCard(PPOCard card) {
        this.card = card;
        return this;
    }

    public PPOPayment setBillingAddress(PPOBillingAddress billingAddress) {
        this.billingAddress = billingAddress;
        return this;
    }

    public PPOPayment setCustomer(PPOCustomer customer) {
        this.customer = customer;
        return this;
    }

    public PPOTransaction getTransaction() {
        return transaction;
    }

    public PPOBillingAddress getBillingAddress() {
        return billingAddress;
    }

    /**
     * Pays with the card's PAN. The gateway stores the card and returns its token.
     */
    public void processGuestPayment() throws JSONException {
        process(PPOPaymentType.PPOPaymentTypeGuest);
    }

    /**
     * Pays with a stored card, named by its token.
     */
    public void processTokenPayment() throws JSONException {
        process(PPOPaymentType.PPOPaymentTypeToken);
    }


    // The request body. The card and billing address go under paymentMethod; parts that were not
    // set are left out.
    private JSONObject requestBody() throws JSONException {

        // paymentMethod is always written, as {} when neither card nor billing address was set,
        // while transaction and customer are left out entirely when null.
        JSONObject paymentMethod = new JSONObject();
        if (card != null) paymentMethod.put("card", card.jsonObjectRepresentation());
        if (billingAddress != null) paymentMethod.put("billingAddress", billingAddress.jsonObjectRepresentation());

        JSONObject json = new JSONObject();
        if (transaction != null) json.put("transaction", transaction.jsonObjectRepresentation());
        json.put("paymentMethod", paymentMethod);
        if (customer != null) json.put("customer", customer.jsonObjectRepresentation());

        return json;
    }

    // The body is built here, so a JSONException reaches the caller; the exchange runs on a worker.
    private void process(final PPOPaymentType paymentType) throws JSONException {
        // Body, URL and token are captured as finals before the thread starts, so setters called
        // afterwards do not change the request in flight. A JSONException here reaches the caller,
        // and no callback follows.
        final String body = requestBody().toString();
        final String url = credentials.getEnvironment().getGatewayUrl()
                + "/acceptor/rest/transactions/" + credentials.getInstallationId() + "/payment";
        final String token = credentials.getToken();

        new Thread(new Runnable() {
            @Override
            public void run() {
                PPOPaymentResponse response = null;
                String error;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("Authorization", "Bearer " + token);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.getBytes(StandardCharsets.UTF_8));
                    }
                    int code = connection.getResponseCode();
                    // The fallback message is the status, e.g. "HTTP 402", kept when a non-2xx
                    // reply has no "error" field.
                    error = "HTTP " + code;
                    // Codes below 400 are read from the normal stream and the rest from the error
                    // stream, and a null stream is parsed as "{}".
                    InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                    JSONObject reply = new JSONObject(in == null ? "{}" : read(in));
                    // Only a 2xx code yields a response, so a 3xx reaching here is a failure. For
                    // example, 402 with {"error":"Declined"} reports "Declined".
                    if (code / 100 == 2) {
                        response = new PPOPaymentResponse(reply);
                    } else {
                        error = reply.optString("error", error);
                    }
                } catch (IOException | JSONException e) {
                    // Network failures and a non-JSON reply become the exception's text; response
                    // stays null, so the failure callback is chosen.
                    error = e.toString();
                }
                deliver(paymentType, response, error);
            }
        }, "PPOPayment").start();
    }

    // Exactly one callback runs: a non-null response selects success and the error text is
    // dropped. runOnUiThread queues the call because deliver runs on the worker.
    private void deliver(final PPOPaymentType paymentType, final PPOPaymentResponse response, final String error) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (response != null) {
                    delegate.cardPaymentProceedWithSuccess(paymentType, response);
                } else {
                    delegate.cardPaymentProceedWithFailure(paymentType, error);
                }
            }
        });
    }

    private static String read(InputStream in) throws IOException {
        // The stream is closed once reading ends. Decoding happens only after all chunks are in,
        // so a character split across two 4096-byte reads stays intact.
        try (InputStream stream = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = stream.read(buffer)) != -1; ) bytes.write(buffer, 0, n);
            return bytes.toString("UTF-8");
        }
    }

}
