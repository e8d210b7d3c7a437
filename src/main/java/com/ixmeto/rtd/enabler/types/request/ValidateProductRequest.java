package com.ixmeto.rtd.enabler.types.request;

import com.ixmeto.rtd.enabler.CardType;
import com.ixmeto.rtd.enabler.types.Outcome;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * XML for a product validation request
 * e.g. <ValidateProduct><CardId>{number}</CardId>
 *      <CardType>{type}</CardType><ProductType>{name of product to be validated}</ProductType>
 *      <Param ...>...</Param>
 *      </ValidateProduct>
 * Use the interface Request to call this concrete class
 */
@Root(name="ValidateProduct")
class ValidateProductRequest extends ModifyRequest {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Inline, so each param sits directly inside ValidateProduct. Through RequestMessage each one
	 * is written as <name>value</name>.
	 */
	@ElementList(inline = true)
	private List<Param> params = new ArrayList<Param>();
	
	@Element(name = "ProductType")
	private String productName;
	
	/**
	 * Sends the base-type builder to addParamValue, so both calls fill the same list.
	 */
	@Override
	public ModifyRequest addParam(String param, Object paramValue) {
		return addParamValue(param, paramValue);
	}

	/**
	 * Leaves productName null, so validate fails until setProductName is called.
	 */
	public ValidateProductRequest() {
		
	}
	
	/**
	 * productName fills the ProductType element.
	 */
	public ValidateProductRequest(String cardId, CardType cardType, String productName) {
		this.cardId = cardId;
		this.cardType = cardType;
		this.productName = productName;
	}
	
	/**
	 * Sets the card ID
	 * @param cardId card ID
	 * @return this request object (for chaining)
	 */
	public ValidateProductRequest setCardId (String cardId) {
		this.cardId = cardId;
		return this;
	}
	
	/**
	 * Sets the card type
	 * @param cardType card type
	 * @return this request object (for chaining)
	 */
	public ValidateProductRequest setCardType(CardType cardType) {
		this.cardType = cardType;
		return this;
	}
	
	/**
	 * Sets the product name
	 * @param productName product name
	 * @return this request object (for chaining)
	 */
	public ValidateProductRequest setProductName(String productName) {
		this.productName = productName;
		return this;
	}
	
	/**
	 * Adds a parameter value to the request
	 * @param param name of parameter
	 * @param paramValue value of parameter
	 * @return this request object (for chaining)
	 */
	public ValidateProductRequest addParamValue(String param, Object paramValue) {
		// Unlike Product, a repeated name is appended, not replaced. A null paramValue throws
		// NullPointerException on toString, and Param rejects '<' and '>'.
		params.add(new Param(param, paramValue.toString()));
		return this;
	}
	
	/**
	 * Checks card type and card ID first, then product name. Returns null when valid.
	 */
	@Override
	public Outcome validate() {
		Outcome outcome = null;
		if ((outcome = super.validate()) != null) {
			return outcome;
		} else if (productName == null) {
			return new Outcome(Outcome.State.START, Outcome.Code.DENIED_PARAMETER_VALIDATION, "Product name null");
		}
		return null;
	}
}
