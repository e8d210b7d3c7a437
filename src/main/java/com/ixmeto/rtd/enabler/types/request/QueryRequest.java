package com.ixmeto.rtd.enabler.types.request;

import com.ixmeto.rtd.enabler.CardType;
import com.ixmeto.rtd.enabler.QueryMode;
import com.ixmeto.rtd.enabler.types.Outcome;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * XML for a status request
 * e.g. <Status mode="{REQUEST|DOWNLOAD}">
 *      <RequestId>{id}</RequestId>
 *      or
 *      <CardId>{id}</CardId>
 *      <CardType>{cardtype}</CardType>
 *      </Status>
 */
@Root(name="Status")
public class QueryRequest implements Request {
	
	private static final long serialVersionUID = 1L;
	
	@Element(name = "RequestId", required = false)
	String requestId = null;
	
	@Element(name = "CardId", required = false)
	String cardId = null;
	
	@Element(name = "CardType", required = false)
	String cardType = null;
	
	@Attribute(name = "mode", required = false)
	private String mode;
	
	/**
	 * Each mode sets either requestId alone or cardId plus cardType, and sends "REQUEST" or
	 * "DOWNLOAD". Any other mode throws IllegalArgumentException, and a null mode throws
	 * NullPointerException at the switch.
	 */
	public QueryRequest(QueryMode mode, String queryId) {
		switch (mode) {
		// get the request id and return it to retrieve the current status of the product
		case REQUEST:
			requestId = queryId;
			this.mode = "REQUEST";
			break;
		// get the request id and return it to retrieve the download of the product
		case DOWNLOAD_REQUEST:
			requestId = queryId;
			this.mode = "DOWNLOAD";
			break;
		// get the product details from the card and retrieve the current status
		case REQUEST_CM:
			cardId = queryId;
			// Lookups by card always send ITSO as the card type.
			cardType = CardType.ITSO.toString();
			this.mode = "REQUEST";
			break;
		// get the product details from the card and retrieve the current product download
		case DOWNLOAD_CM:
			cardId = queryId;
			cardType = CardType.ITSO.toString();
			this.mode = "DOWNLOAD";
			break;
		default:
			throw new IllegalArgumentException(mode + " not currently supported");
		}
	}
	
	/**
	 * Returns null when valid. Since the constructor always sets mode, in practice this fails only
	 * for a null queryId.
	 */
	@Override
	public Outcome validate() {
		if (requestId == null && cardId == null) {
			return new Outcome(Outcome.State.START, Outcome.Code.DENIED_PARAMETER_VALIDATION, "Query ID null");
		}
		if (mode == null) {
			return new Outcome(Outcome.State.START, Outcome.Code.DENIED_PARAMETER_VALIDATION, "Query mode null");
		}
		return null;
	}

}
