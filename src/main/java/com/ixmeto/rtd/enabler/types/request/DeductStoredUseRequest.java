/*
 * Builds the DeductStoredUse request from the card id and type, plus a StoredUseProduct element
 * that carries the product name, the identifier and the number of uses. Parameters are added
 * inside that element. validate accepts the request only when the inherited checks pass and both
 * the name and the identifier are set.
 */
package com.ixmeto.rtd.enabler.types.request;

import com.ixmeto.rtd.enabler.CardType;
import com.ixmeto.rtd.enabler.types.Outcome;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Request that deducts uses from a stored-use product, identified by product name plus identifier,
 * written like AddStoredUse.
 */
@Root(name = "DeductStoredUse")
public class DeductStoredUseRequest extends ModifyRequest {
  private static final long serialVersionUID = 1L;

  @Element(name = "StoredUseProduct")
  private StoredUseProduct storedUseProduct = new StoredUseProduct();

  /**
   * Extends the shared product element with the two fields a stored-use deduction needs, written
   * as the StoredUses and Identifier elements.
   */
  static final class StoredUseProduct extends Product {

    private static final long serialVersionUID = 1L;

    @Element(name = "StoredUses")
    private int storedUses;

    @Element(name = "Identifier")
    private String identifier;
  }

  public DeductStoredUseRequest(final String cardId, final CardType cardType, final String identifierId,
      final String productName, final int uses) {
    this.cardId = cardId;
    this.cardType = cardType;
    this.storedUseProduct.identifier = identifierId;
    this.storedUseProduct.setProductName(productName);
    this.storedUseProduct.storedUses = uses;
  }

  /**
   * Each parameter is stored as text inside the StoredUseProduct element; a null value throws
   * NullPointerException.
   */
  @Override
  public ModifyRequest addParam(final String param, final Object value) {
    this.storedUseProduct.addParam(param, value.toString());
    return this;
  }

  @Override
  public Outcome validate() {
    final Outcome validate = super.validate();
    if (validate != null)
      return validate;
    // The checks run in order, so a request that lacks both the name and the identifier reports
    // only the missing name.
    if (this.storedUseProduct.getProductName() == null)
      return new Outcome(Outcome.State.START, Outcome.Code.DENIED_PARAMETER_VALIDATION, "Product name null");
    if (this.storedUseProduct.identifier == null)
      return new Outcome(Outcome.State.START, Outcome.Code.DENIED_PARAMETER_VALIDATION, "Product Identifier null");
    return null;
  }
}
