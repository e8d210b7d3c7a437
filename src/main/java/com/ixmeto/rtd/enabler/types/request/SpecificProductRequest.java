/*
 * Adds the creating ISAM ID and sequence number elements to a card modify request and extends its
 * validation to require both.
 */
package com.ixmeto.rtd.enabler.types.request;

import com.ixmeto.rtd.enabler.types.Outcome;

import org.simpleframework.xml.Element;

/**
 * Request to modify a specific product on a card for a particular ISAM
 * 
 */
public abstract class SpecificProductRequest extends ModifyRequest {
	
	private static final long serialVersionUID = 1L;
	
	@Element(name = "CreatingIsamId")
	protected String creatingIsamId;
	
	@Element(name = "CreatingIsamSeqNum")
	protected String creatingIsamSeqNum;
	
	protected SpecificProductRequest() {
	}
	
	@Override
	public Outcome validate() {
		// The card checks run first and their Outcome is returned unchanged, so only the first
		// missing field is reported; null means every check passed.
		Outcome outcome = super.validate();
		if (outcome != null) {
			return outcome;
		} else if (creatingIsamId == null) {
			outcome =  new Outcome(Outcome.State.START, Outcome.Code.DENIED_PARAMETER_VALIDATION, "ISAM ID null");
		} else if (creatingIsamSeqNum == null) {
			outcome =  new Outcome(Outcome.State.START, Outcome.Code.DENIED_PARAMETER_VALIDATION, "ISAM sequence number null");
		}
		return outcome;
	}
}
