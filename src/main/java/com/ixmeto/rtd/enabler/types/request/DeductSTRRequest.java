/*
 * Builds the DeductSTRValue request from a card id, card type, product name and amount. The amount
 * goes in as the Value parameter inside the STR element, and validate adds a product-name check
 * after the inherited ones.
 */
package com.ixmeto.rtd.enabler.types.request;

import com.ixmeto.rtd.enabler.CardType;
import com.ixmeto.rtd.enabler.types.Outcome;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Request that deducts value from a stored-travel-rights product, written like AddSTRValue.
 */
@Root(name = "DeductSTRValue")
public class DeductSTRRequest extends ModifyRequest {
  private static final long serialVersionUID = 1L;

  @Element(name = "STR")
  private Product productDetails = new Product();

  public DeductSTRRequest(final String cardId, final CardType cardType, final String productName, final int value) {
    this.cardId = cardId;
    this.cardType = cardType;
    this.productDetails.setProductName(productName);
    addParam("Value", value);
  }

  /**
   * Each parameter is stored as text from toString inside the STR element, so a null value throws
   * NullPointerException.
   */
  @Override
  public ModifyRequest addParam(final String param, final Object value) {
    this.productDetails.addParam(param, value.toString());
    return this;
  }

  @Override
  public Outcome validate() {
    // Inherited failures are reported first; null means the request is valid.
    final Outcome validate = super.validate();
    if (validate != null)
      return validate;
    if (this.productDetails.getProductName() == null)
      return new Outcome(Outcome.State.START, Outcome.Code.DENIED_PARAMETER_VALIDATION, "Product name null");
    return null;
  }
}
