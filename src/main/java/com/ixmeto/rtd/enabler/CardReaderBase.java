package com.ixmeto.rtd.enabler;

import com.ixmeto.rtd.enabler.common.ByteUtils;
import com.ixmeto.rtd.enabler.types.Outcome;
import com.ixmeto.rtd.enabler.types.RTDEException;
import com.ixmeto.rtd.enabler.types.card.APDUHelper;
import com.ixmeto.rtd.enabler.types.card.APDUResponse;

import java.util.logging.Logger;

/**
 * Base class for a detected card that exchanges APDUs through an APDUHelper.
 * 
 * Subclasses implement readCard() to customise the card reading process.
 */
public abstract class CardReaderBase {
    private static final Logger logger = Logger.getLogger(CardReaderBase.class.getName());
    /**
     * Holds only the latest batch from sendAPDUs; each call replaces the whole array rather than
     * appending to it.
     */
    private APDUResponse[] responses = null;
    /**
     * Starts true, so a new reader reports itself invalidated until refreshCard has completed a
     * read.
     */
    private boolean invalidated = true;

    private final APDUHelper apduHelper;
    private final CardType cardType;
    private final String readerId;

    public CardReaderBase(APDUHelper apduHelper, CardType cardType, String readerId) {
        this.apduHelper = apduHelper;
        this.cardType = cardType;
        this.readerId = readerId;
    }

    /**
     * A lost connection also closes the card, so a false result always follows a close() call.
     */
    public final boolean isConnected() {
        if (apduHelper.isConnected()) {
            return true;
        } else {
            close();
            return false;
        }
    }

	/**
	 * Marks the card as invalidated and invalidates the card handle,
	 * used internally
	 */
    protected final void invalidate() {
        // The card stays invalidated from here until refreshCard next succeeds.
        invalidated = true;
        
        apduHelper.invalidate();
    }

    public abstract boolean isSupportedByRTD();

    public boolean isInvalidated() {
        return invalidated;
    }

    /**
     * Reads the card.
     *
     * @throws RTDEException If there is any problem reading the card
     */
    protected abstract void readCard() throws RTDEException;

    /**
     * Reads the card's fixed data (shell, version). Does nothing here; card classes extend it.
     *
     * @throws RTDEException If there is any problem reading the card
     */
    public void readCardData() throws RTDEException {
    }

    /**
     * Reads the card's changing data (directories, products) after readCardData. Does nothing
     * here; card classes extend it.
     *
     * @throws RTDEException If there is any problem reading the card
     */
    public void refreshCardData() throws RTDEException {
    }

    /**
     * Reads the card information again and clears the invalidated state.
     *
     * @throws com.ixmeto.rtd.enabler.types.RTDEException
     */
    public final void refreshCard() throws RTDEException {
        // The flag is cleared only after readCard returns; if readCard throws, the card stays
        // invalidated.
        readCard();

        invalidated = false;
    }

    public final synchronized APDUResponse[] getResponses() {
        return responses == null ? new APDUResponse[0] : responses.clone();
    }

    public final CardType getType() {
        return cardType;
    }

    public final String getReaderId() {
        return readerId;
    }

	/**
	 * Close the card
	 */
    public void close() {
        CardDetector.getInstance().removeDetection(this);
    }
    
	/**
	 * Create start command data
	 * 
	 * @param accept as per other start message generators
	 * @returns the encoded start data
	 */
    public final String generateStartMessage(int accept) throws RTDEException {
        // Both cm and cs are fixed to "ANY".
        return generateStartMessage(accept,"ANY","ANY");
    }
    
	/**
	 * Create start command data
	 * 
	 * @param accept as per other start message generators
	 * @param cm string
	 * @param cs string
	 * @returns the encoded start data
	 */
    public String generateStartMessage(int accept, String cm, String cs) throws RTDEException {

		// The support check comes before the connection check, so an unsupported card reports
		// not-supported even when it has been removed.
		if (!isSupportedByRTD()) {
			throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_RTD_CARD_NOT_SUPPORTED)
                            ,"Card not supported by RTD");
		}
        
		StringBuilder startCommandData = new StringBuilder();
        startCommandData.append("START,");
        
        // A failed check here also closes the card.
        if (!isConnected()) {
            throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_NOT_PRESENT)
                            ,"Can't create start message, card removed");
        }

        // For accept 1, cm "ANY" and cs "ANY" this yields "START,1,<type>,ANY,ANY,", with a
        // trailing comma. The type is written in its string form.
        startCommandData
                .append(accept)
                .append(",")
                .append(getType())
                .append(",")
                .append(cm)
                .append(",")
                .append(cs)
                .append(",");
        
        return startCommandData.toString();
    }

	/**
	 * Subclasses that support RTD must override this method
	 * to return the RTD ID.
	 */
    public String getRTDId() {

		// This base version always throws; only the message differs between unsupported and
		// supported cards.
		if (!isSupportedByRTD()) {
			throw new IllegalStateException("Can't get RTD ID, " + getClass() + " not supported by RTD");
		}
        
        		throw new IllegalStateException (getClass()
				+ " supports RTD but hasn't overriden getRTDId() method");
    }

    /**
     * Sends a request
     *
     * @param request The bytes to send
     * @return
     * @throws RTDEException
     */
    public synchronized APDUResponse sendAPDU(byte[] request) throws RTDEException {
        APDUResponse response = apduHelper.sendAPDU(request);
        return response;
    }

    /**
     *
     * Sends all the requests on a Card Reader and stores the received APDUs
     *
     * @param requestList
     * @return
     * @throws RTDEException
     */
    public final synchronized APDUResponse[] sendAPDUs(byte[]... requestList) throws RTDEException {
        // The stored array is replaced before anything is sent. If a send throws partway, the
        // later entries stay null and getResponses returns that partial batch.
        responses = new APDUResponse[requestList.length];

        logger.info("Processing " + requestList.length + " APDU(s)...");

        for (int i = 0; i < requestList.length; i++) {
            responses[i] = sendAPDU(requestList[i]);
        }

        logger.info("Finished sending APDU(s)");

        // Returns a copy, so callers cannot alter the stored responses.
        return getResponses();
    }

    /**
     *
     * Sends all the requests on a Card Reader and stores the received APDUs
     *
     * @param requestList
     * @return
     * @throws RTDEException
     */
    public final synchronized APDUResponse[] sendAPDUs(String... requestList) throws RTDEException {
        // All strings are converted before any APDU is sent, and the call below runs under the
        // same lock.
        byte[][] apdus = new byte[requestList.length][];

        for (int i = 0; i < requestList.length; i++) {
            apdus[i] = ByteUtils.stringToByteArray(requestList[i]);
        }

        return sendAPDUs(apdus);
    }

    /**
     * Validates all the responses received
     *
     * @param responses The responses to check
     * @return true if all the responses are status word 90 00
     */
    public final boolean validateResponses(APDUResponse... responses) {
        // A null array fails, but an empty array passes because the loop never runs.
        if (responses == null) {
            return false;
        }

        for (APDUResponse response : responses) {
            if (!validateResponse(response)) {
                return false;
            }
        }

        return true;
    }
    
	/**
	 * Validates an APDU response by checking the
	 * status words are OK i.e. 9000
	 *
	 * Subclasses may override this
	 */
    public boolean validateResponse(APDUResponse response) {
        // validateResponses calls this for every entry, so overriding it changes what a whole
        // batch accepts.
        return APDUResponse.RESP_OK.equals(response.swBytes);
    }
    
}
