/*
 * Delivers results as void calls: onComplete carries an Outcome, onQueryComplete a
 * ResponseMessage.
 */
package com.ixmeto.rtd.enabler.callback;

import com.ixmeto.rtd.enabler.types.Outcome;
import com.ixmeto.rtd.enabler.types.response.ResponseMessage;

/**
 * Receives the results of ITransactionController calls.
 */
public interface ITransactionControllerCallback {

    void onComplete(Outcome outcome);

    void onQueryComplete(ResponseMessage response);
}
