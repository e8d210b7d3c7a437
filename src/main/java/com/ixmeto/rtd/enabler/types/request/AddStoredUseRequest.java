/*
 * Builds the AddStoredUse request: a StoredUseProduct element holding the product name, the number
 * of stored uses, an identifier and optional string parameters. The nested element is created
 * where the field is declared, so both constructors and every setter can write into it right away.
 * Card fields are set on the inherited request. validate() runs the inherited checks and then
 * requires name, uses and identifier, in that order.
 */
package com.ixmeto.rtd.enabler.types.request;

import com.ixmeto.rtd.enabler.CardType;
import com.ixmeto.rtd.enabler.types.Outcome;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "AddStoredUse")
public class AddStoredUseRequest extends ModifyRequest {
  private static final long serialVersionUID = 1L;

  /**
   * Initialized at declaration so that the empty constructor, which sets nothing, still leaves a
   * product element for later setters to fill.
   */
  @Element(name = "StoredUseProduct")
  private StoredUseProduct storedUseProduct = new StoredUseProduct();

  @Override
  public ModifyRequest addParam(final String param, final Object value) {
    return addParamValue(param, value);
  }

  public AddStoredUseRequest() {
  }

  /**
   * Each argument goes through its setter. Because uses is a primitive int, a request built this
   * way always passes the stored-uses check, even with 0.
   */
  public AddStoredUseRequest(final String cardId, final CardType cardType, final String identifierId,
      final String productName, final int uses) {
    setCardId(cardId);
    setCardType(cardType);
    setIdentifierId(identifierId);
    setProductName(productName);
    setUses(uses);
  }

  static final class StoredUseProduct extends Product {

    private static final long serialVersionUID = 1L;

    /**
     * Boxed so that null can mean "never set". Any int, including 0 or a negative value, counts as
     * present for validate().
     */
    @Element(name = "StoredUses")
    private Integer storedUses;

    @Element(name = "Identifier")
    private String identifier;

    /**
     * Both fields start null, and validate() reports each until its setter has run.
     */
    private StoredUseProduct() {
      this.storedUses = null;
      this.identifier = null;
    }
  }

  public AddStoredUseRequest setCardId(final String cardId) {
    this.cardId = cardId;
    return this;
  }

  public AddStoredUseRequest setCardType(final CardType cardType) {
    this.cardType = cardType;
    return this;
  }

  public AddStoredUseRequest setProductName(final String productName) {
    this.storedUseProduct.setProductName(productName);
    return this;
  }

  public AddStoredUseRequest setUses(final int uses) {
    this.storedUseProduct.storedUses = uses;
    return this;
  }

  public AddStoredUseRequest addParamValue(final String param, final Object value) {
    // A null value throws NullPointerException from toString(), and a value such as 3 is stored as
    // the text "3".
    this.storedUseProduct.addParam(param, value.toString());
    return this;
  }

  public AddStoredUseRequest setIdentifierId(final String identifierId) {
    this.storedUseProduct.identifier = identifierId;
    return this;
  }

  @Override
  public Outcome validate() {
    final Outcome validate = super.validate();
    if (validate != null)
      return validate;
    // The first missing field decides the message: a request with a name but no uses and no
    // identifier reports "Number of stored uses null".
    if (this.storedUseProduct.getProductName() == null)
      return new Outcome(Outcome.State.START, Outcome.Code.DENIED_PARAMETER_VALIDATION, "Product name null");
    if (this.storedUseProduct.storedUses == null)
      return new Outcome(Outcome.State.START, Outcome.Code.DENIED_PARAMETER_VALIDATION, "Number of stored uses null");
    if (this.storedUseProduct.identifier == null)
      return new Outcome(Outcome.State.START, Outcome.Code.DENIED_PARAMETER_VALIDATION, "Product Identifier null");
    return null;
  }

}
