package com.ixmeto.rtd.enabler.types.request;

import com.ixmeto.rtd.enabler.CardType;

import org.simpleframework.xml.Root;

/**
 * Request that deletes one product instance from a card, named by the ISAM that created it and
 * that ISAM's sequence number.
 */
@Root(name = "DeleteProduct")
public class DeleteProductRequest extends SpecificProductRequest {
	
	private static final long serialVersionUID = 1L;
	
	public DeleteProductRequest(String cardId, CardType cardType, String creatingIsamId, String creatingIsamSeqNum) {
		this.cardId = cardId;
		this.cardType = cardType;
		this.creatingIsamId = creatingIsamId;
		this.creatingIsamSeqNum = creatingIsamSeqNum;
	}
	
	/**
	 * A deletion carries no parameters.
	 */
	@Override
	public ModifyRequest addParam(String param, Object paramValue) {
		throw new UnsupportedOperationException("DeleteProduct takes no parameters");
	}
}
