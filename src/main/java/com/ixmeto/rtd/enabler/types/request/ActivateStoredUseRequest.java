/*
 * Builds the XML request that activates a stored-use product on a card, serialized through Simple
 * XML as an ActivateStoredUse root wrapping a StoredUseActivation element. The constructor creates
 * the nested element before any setter runs, because the product-name and identifier setters write
 * straight into it. Card fields live on the inherited request, while product name, identifier and
 * extra parameters all go into the nested element. validate() is meant to run before sending and
 * returns null only when every check passes.
 */
package com.ixmeto.rtd.enabler.types.request;

import com.ixmeto.rtd.enabler.CardType;
import com.ixmeto.rtd.enabler.types.Outcome;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "ActivateStoredUse")
public class ActivateStoredUseRequest extends ModifyRequest {
  private static final long serialVersionUID = 1L;

  @Element(name = "StoredUseActivation")
  private StoredUseActivation storedUseActivation;

  /**
   * Adds an Identifier element to the product fields inherited from Product, and this request's
   * setters fill it in directly.
   */
  static final class StoredUseActivation extends Product {

    private static final long serialVersionUID = 1L;

    @Element(name = "Identifier")
    private String identifier;

    /**
     * The identifier starts as null, so validate() rejects the request until setIdentifierId
     * supplies a value.
     */
    private StoredUseActivation() {
      this.identifier = null;
    }
  }

  public ActivateStoredUseRequest(final String cardId, final CardType cardType, final String identifierId,
      final String productName) {
    this.storedUseActivation = new StoredUseActivation();
    setCardId(cardId);
    setCardType(cardType);
    setIdentifierId(identifierId);
    setProductName(productName);
  }

  @Override
  public ModifyRequest addParam(final String param, final Object value) {
    // Parameters are stored as strings on the nested element, so a null value throws
    // NullPointerException from toString() instead of being added.
    this.storedUseActivation.addParam(param, value.toString());
    return this;
  }

  public ActivateStoredUseRequest setProductName(final String productName) {
    this.storedUseActivation.setProductName(productName);
    return this;
  }

  public ActivateStoredUseRequest setIdentifierId(final String identifierId) {
    this.storedUseActivation.identifier = identifierId;
    return this;
  }

  public ActivateStoredUseRequest setCardId(final String cardId) {
    this.cardId = cardId;
    return this;
  }

  public ActivateStoredUseRequest setCardType(final CardType cardType) {
    this.cardType = cardType;
    return this;
  }

  @Override
  public Outcome validate() {
    // The inherited checks run first, and any non-null outcome they give is returned unchanged, so
    // the product checks below are reached only when those pass.
    final Outcome validate = super.validate();
    if (validate != null)
      return validate;
    // Checks run in order and the first failure wins: with both name and identifier missing, the
    // result is "Product name null".
    if (this.storedUseActivation.getProductName() == null)
      return new Outcome(Outcome.State.START, Outcome.Code.DENIED_PARAMETER_VALIDATION, "Product name null");
    if (this.storedUseActivation.identifier == null)
      return new Outcome(Outcome.State.START, Outcome.Code.DENIED_PARAMETER_VALIDATION, "Product Identifier null");
    return null;
  }
}
