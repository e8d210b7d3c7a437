package com.ixmeto.rtd.enabler.types.response;

import com.ixmeto.rtd.enabler.CardType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The Class PendingRequests.
 */
@Root(name = "PendingRequests")
public class PendingRequests implements Serializable {

  /**
   * Same element layout as DownloadStatusResponse, read from a PendingRequests root. Each inline
   * list takes the matching sibling elements directly under that root, with no wrapper element, in
   * document order.
   */
  private static final long serialVersionUID = 1L;

  /** The request id. */
  @Element(name = "RequestId", required = false)
  private String requestId;

  /** The card id. */
  @Element(name = "CardId", required = false)
  private String cardId;

  /** The card type. */
  @Element(name = "CardType", required = false)
  private CardType cardType;

  /** The load resps. */
  @ElementList(entry = "LoadProductResponse", inline = true, type = LoadProductResponse.class, required = false)
  private List<LoadProductResponse> loadResps = new ArrayList<LoadProductResponse>();

  /** The delete resps. */
  @ElementList(entry = "DeleteProductResponse", inline = true, type = DeleteProductResponse.class, required = false)
  private List<DeleteProductResponse> deleteResps = new ArrayList<DeleteProductResponse>();

  /** The str resps. */
  @ElementList(entry = "STRResponse", inline = true, type = STRResponse.class, required = false)
  private List<STRResponse> strResps = new ArrayList<STRResponse>();

  /** The stored use resps. */
  @ElementList(entry = "StoredUseResponse", inline = true, type = StoredUseResponse.class, required = false)
  private List<StoredUseResponse> storedUseResps = new ArrayList<StoredUseResponse>();

  /** The pass expiry resps. */
  @ElementList(entry = "UpdatePassExpiryDateResponse", inline = true, type = UpdatePassExpiryDateResponse.class, required = false)
  private List<UpdatePassExpiryDateResponse> passExpiryResps = new ArrayList<UpdatePassExpiryDateResponse>();

  /**
   * Returns the RequestId if it is non-null and non-empty, else the CardId.
   * 
   * @return the request id or the card id
   */
  public String getId() {
    // An empty RequestId is treated as absent and CardId is returned. The result is null when
    // RequestId is empty or absent and CardId is absent.
    return requestId != null && !requestId.equals("") ? requestId : cardId;
  }

  /**
   * Gets the card type.
   * 
   * @return the card type
   */
  public CardType getCardType() {
    return cardType;
  }

  /**
   * Gets the load product responses.
   * 
   * @return the load product responses
   */
  public List<LoadProductResponse> getLoadProductResponses() {
    // The result is a read-only view over the parsed list, not a copy; changing it throws
    // UnsupportedOperationException.
    return Collections.unmodifiableList(loadResps);
  }

  /**
   * Note that this method will only return a single LoadProductResponse, if
   * there are multiple the List returned by 'getLoadProductResponses' should be
   * used instead. This method returns the first LoadProductResponse in the
   * list. NULL will be returned if getLoadProductResponses returns an empty
   * list.
   * 
   * @return the load product response
   */
  public LoadProductResponse getLoadProductResponse() {
    // Index 0 is the first LoadProductResponse element in the document.
    return loadResps.size() > 0 ? loadResps.get(0) : null;
  }

  /**
   * Gets the delete product responses.
   * 
   * @return the delete product responses
   */
  public List<DeleteProductResponse> getDeleteProductResponses() {
    // Read-only view, as for the load responses.
    return Collections.unmodifiableList(deleteResps);
  }

  /**
   * Note that this method will only return a single DeleteProductResponse, if
   * there are multiple the List returned by 'getDeleteProductResponses' should
   * be used instead. This method returns the first DeleteProductResponse in
   * the list. NULL will be returned if getDeleteProductResponses returns an
   * empty list.
   * 
   * @return the delete product response
   */
  public DeleteProductResponse getDeleteProductResponse() {
    // First DeleteProductResponse in document order; others only via the list.
    return deleteResps.size() > 0 ? deleteResps.get(0) : null;
  }

  /**
   * Gets the STR responses.
   * 
   * @return the STR responses
   */
  public List<STRResponse> getSTRResponses() {
    // Read-only view over the parsed STR responses.
    return Collections.unmodifiableList(strResps);
  }

  /**
   * Note that this method will only return a single STRResponse, if there are
   * multiple the List returned by 'getSTRResponses' should be used instead.
   * This method returns the first STRResponse in the list. NULL will be
   * returned if getSTRResponses returns an empty list.
   * 
   * @return the STR response
   */
  public STRResponse getSTRResponse() {
    // First STRResponse in document order.
    return strResps.size() > 0 ? strResps.get(0) : null;
  }

  /**
   * Gets the stored use responses.
   * 
   * @return the stored use responses
   */
  public List<StoredUseResponse> getStoredUseResponses() {
    // Read-only view over the parsed stored use responses.
    return Collections.unmodifiableList(storedUseResps);
  }

  /**
   * Note that this method will only return a single StoredUseResponse, if there
   * are multiple the List returned by 'getStoredUseResponses' should be used
   * instead. This method returns the first StoredUseResponse in the list. NULL
   * will be returned if getStoredUseResponses returns an empty list.
   * 
   * @return the stored use response
   */
  public StoredUseResponse getStoredUseResponse() {
    // First StoredUseResponse in document order.
    return storedUseResps.size() > 0 ? storedUseResps.get(0) : null;
  }

  /**
   * Gets the update pass expiry date responses.
   * 
   * @return the update pass expiry date responses
   */
  public List<UpdatePassExpiryDateResponse> getUpdatePassExpiryDateResponses() {
    // Read-only view over the parsed pass expiry responses.
    return Collections.unmodifiableList(passExpiryResps);
  }

  /**
   * Note that this method will only return a single
   * UpdatePassExpiryDateResponse, if there are multiple the List returned by
   * 'getUpdatePassExpiryDateResponses' should be used instead. This method
   * returns the first UpdatePassExpiryDateResponse in the list. NULL will be
   * returned if getUpdatePassExpiryDateResponses returns an empty list.
   * 
   * @return the update pass expiry date response
   */
  public UpdatePassExpiryDateResponse getUpdatePassExpiryDateResponse() {
    // First UpdatePassExpiryDateResponse in document order.
    return passExpiryResps.size() > 0 ? passExpiryResps.get(0) : null;
  }
}
