package com.ixmeto.rtd.enabler.callback;

import com.ixmeto.rtd.enabler.types.Outcome;
import com.ixmeto.rtd.enabler.types.card.CardInformation;

/**
 * Receives card detection events. Every method returns void, so calls can be posted to another
 * thread.
 */
public interface IDetectCardCallback {
    void onCardDetected(CardInformation cardInformation);

    void onCardRemoved(CardInformation cardInformation);

    void onCardDetectionError(Outcome.Code code);
}
