/*
 * Builds the AddSTRValue request, whose STR element is a Product holding the product name and
 * string parameters, one of which is "Value". Card fields are set on the inherited request. A
 * separate flag records whether setValue was called, and validate() relies on that flag instead of
 * on the stored parameters.
 */
package com.ixmeto.rtd.enabler.types.request;

import com.ixmeto.rtd.enabler.CardType;
import com.ixmeto.rtd.enabler.types.Outcome;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "AddSTRValue")
public class AddSTRRequest extends ModifyRequest {
  private static final long serialVersionUID = 1L;

  @Element(name = "STR")
  private Product productDetails;

  /**
   * Set only by setValue, so adding "Value" through addParam or addParamValue still leaves
   * validate() returning "Value null".
   */
  private boolean valueSet = false;

  @Override
  public ModifyRequest addParam(final String param, final Object value) {
    return addParamValue(param, value);
  }

  public AddSTRRequest() {
    this.productDetails = new Product();
  }

  /**
   * Routes through setValue so that the flag is raised. For example, a value of 25 is stored as
   * the parameter "Value" with the text "25".
   */
  public AddSTRRequest(final String cardId, final CardType cardType, final String productName, final int value) {
    this.productDetails = new Product();
    this.cardId = cardId;
    this.cardType = cardType;
    this.productDetails.setProductName(productName);
    setValue(value);
  }

  public AddSTRRequest setCardId(final String cardId) {
    this.cardId = cardId;
    return this;
  }

  public AddSTRRequest setCardType(final CardType cardType) {
    this.cardType = cardType;
    return this;
  }

  public AddSTRRequest setProductName(final String productName) {
    this.productDetails.setProductName(productName);
    return this;
  }

  public AddSTRRequest setValue(final int value) {
    this.valueSet = true;
    // Each call adds another parameter and does not replace one, so calling setValue twice passes
    // both values to Product.addParam.
    return addParamValue("Value", value);
  }

  public AddSTRRequest addParamValue(final String param, final Object value) {
    this.productDetails.addParam(param, value.toString());
    return this;
  }

  @Override
  public Outcome validate() {
    final Outcome validate = super.validate();
    if (validate != null)
      return validate;
    if (this.productDetails.getProductName() == null)
      return new Outcome(Outcome.State.START, Outcome.Code.DENIED_PARAMETER_VALIDATION, "Product name null");
    // Reached only after the inherited checks and the name check pass, so a request missing both
    // name and value reports the name first.
    if (!this.valueSet)
      return new Outcome(Outcome.State.START, Outcome.Code.DENIED_PARAMETER_VALIDATION, "Value null");
    return null;
  }
}
