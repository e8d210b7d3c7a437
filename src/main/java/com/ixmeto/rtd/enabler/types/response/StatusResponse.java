package com.ixmeto.rtd.enabler.types.response;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The Class StatusResponse.
 */
@Root(name = "StatusResponse")
public class StatusResponse implements Serializable {

  private static final long serialVersionUID = 1L;

  /** The request id. */
  @Element(name = "RequestId")
  private String requestId;
  
  /** The outcome. */
  @Element(name = "Outcome")
  private ResponseMessage.RequestOutcome outcome;
  
  /**
   * Gets the request id.
   * 
   * @return the request id
   */
  public String getRequestId() {
    // RequestId and Outcome are both required elements, so a document lacking either fails to
    // read.
    return requestId;
  }
  
  /**
   * Gets the outcome.
   * 
   * @return the outcome
   */
  public ResponseMessage.RequestOutcome getOutcome() {
    return outcome;
  }
}
