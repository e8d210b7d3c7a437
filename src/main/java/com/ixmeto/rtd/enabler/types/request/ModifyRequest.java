package com.ixmeto.rtd.enabler.types.request;

import com.ixmeto.rtd.enabler.CardType;
import com.ixmeto.rtd.enabler.types.Outcome;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;

/**
 * Request to modify a card (rather than a product)
 * 
 */
@Order(elements = {"RequestId", "CardId", "CardType"})
public abstract class ModifyRequest implements Request {
	
	private static final long serialVersionUID = 1L;
	
	@Element(name = "RequestId")
	private String requestId;
	
	@Element(name = "CardId")
	protected String cardId = null;
	
	// Defaults to ITSO, so validate reports a null card type only when a setter or subclass clears
	// it.
	@Element(name = "CardType")
	protected CardType cardType = CardType.ITSO;
	
	protected ModifyRequest() {
	}
	
	/**
	 * Sets the request ID
	 * @param requestId request ID
	 */
	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}
	
	/**
	 * Gets the request ID
	 * @return request ID
	 */
	public String getRequestId() {
		return requestId;
	}
	
	/**
	 * Gets the card type
	 * @return card type
	 */
	public CardType getCardType() {
		return cardType;
	}
	
	/**
	 * Gets the card ID
	 * @return card ID
	 */
	public String getCardId() {
		return cardId;
	}
	
	// Returns null when valid, otherwise only the first failure. Card type is checked before card
	// ID, so a request missing both reports "Card type null".
	@Override
	public Outcome validate() {
		Outcome outcome = null;
		if (cardType == null) {
			outcome =  new Outcome(Outcome.State.START, Outcome.Code.DENIED_PARAMETER_VALIDATION, "Card type null");
		} else if (cardId == null) {
			outcome =  new Outcome(Outcome.State.START, Outcome.Code.DENIED_PARAMETER_VALIDATION, "Card ID null");
		}
		return outcome;
	}
	
	/**
	 * Adds a parameter value to the request
	 * @param param name of parameter
	 * @param paramValue value of parameter
	 * @return this request object (for chaining)
	 */
	public abstract ModifyRequest addParam(String param, Object paramValue);
}
