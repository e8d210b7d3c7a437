package com.ixmeto.rtd.enabler.types.request;

import com.ixmeto.rtd.enabler.CardType;
import com.ixmeto.rtd.enabler.common.CalendarUtils;
import com.ixmeto.rtd.enabler.types.Outcome;

import java.util.Calendar;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Request that sets a new expiry date on one pass on a card, named by the ISAM that created it and
 * that ISAM's sequence number. The date is written as yyyy-MM-dd.
 */
@Root(name = "UpdatePassExpiryDate")
public class UpdatePassExpiryDateRequest extends SpecificProductRequest {
	
	private static final long serialVersionUID = 1L;
	
	@Element(name = "ExpiryDate")
	private String expiryDate;
	
	public UpdatePassExpiryDateRequest(String cardId, CardType cardType, String creatingIsamId,
			String creatingIsamSeqNum, Calendar expiryDate) {
		this.cardId = cardId;
		this.cardType = cardType;
		this.creatingIsamId = creatingIsamId;
		this.creatingIsamSeqNum = creatingIsamSeqNum;
		this.expiryDate = CalendarUtils.getRTDSFormattedDate(expiryDate);
	}
	
	/**
	 * An expiry date change carries no parameters.
	 */
	@Override
	public ModifyRequest addParam(String param, Object paramValue) {
		throw new UnsupportedOperationException("UpdatePassExpiryDate takes no parameters");
	}
	
	@Override
	public Outcome validate() {
		Outcome outcome = super.validate();
		if (outcome == null && expiryDate == null) {
			outcome = new Outcome(Outcome.State.START, Outcome.Code.DENIED_PARAMETER_VALIDATION, "Expiry date null");
		}
		return outcome;
	}
}
