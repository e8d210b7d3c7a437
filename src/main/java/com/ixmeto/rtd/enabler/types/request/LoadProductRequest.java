/*
 * Builds the LoadProduct request, whose Product element carries the product name and optional
 * string parameters. That element is written under an XML namespace reference. Card fields live on
 * the inherited request and are set either by the three-argument constructor or by the chained
 * setters. validate() adds only a product-name check after the inherited checks.
 */
package com.ixmeto.rtd.enabler.types.request;

import com.ixmeto.rtd.enabler.CardType;
import com.ixmeto.rtd.enabler.types.Outcome;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Root(name = "LoadProduct")
public class LoadProductRequest extends ModifyRequest {
  private static final long serialVersionUID = 1L;

  @Element(name = "Product")
  @Namespace(reference = "http://www.ixmeto.com/2011/11/ipebuilder/product")
  private Product productDetails;

  @Override
  public ModifyRequest addParam(final String param, final Object value) {
    // Delegates so that the inherited parameter call and the chained call store parameters the
    // same way, as strings on the product element.
    return addParamValue(param, value);
  }

  /**
   * Leaves card and product name unset, so the setters must run before validate() can pass the
   * name check.
   */
  public LoadProductRequest() {
    this.productDetails = new Product();
  }

  public LoadProductRequest(final String cardId, final CardType cardType, final String productName) {
    this.productDetails = new Product();
    this.cardId = cardId;
    this.cardType = cardType;
    this.productDetails.setProductName(productName);
  }

  public LoadProductRequest setCardId(final String cardId) {
    this.cardId = cardId;
    return this;
  }

  public LoadProductRequest setCardType(final CardType cardType) {
    this.cardType = cardType;
    return this;
  }

  public LoadProductRequest setProductName(final String productName) {
    this.productDetails.setProductName(productName);
    return this;
  }

  public LoadProductRequest addParamValue(final String param, final Object value) {
    // Converts the value with toString(), so 10 is stored as "10" and a null value throws
    // NullPointerException.
    this.productDetails.addParam(param, value.toString());
    return this;
  }

  @Override
  public Outcome validate() {
    final Outcome validate = super.validate();
    if (validate != null)
      return validate;
    // The product name is the only field checked here, so parameters are never required.
    if (this.productDetails.getProductName() == null)
      return new Outcome(Outcome.State.START, Outcome.Code.DENIED_PARAMETER_VALIDATION, "Product name null");
    return null;
  }
}
