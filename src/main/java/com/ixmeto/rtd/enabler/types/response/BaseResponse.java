package com.ixmeto.rtd.enabler.types.response;

import com.ixmeto.rtd.enabler.common.CalendarUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Calendar;

import org.simpleframework.xml.Element;

/**
 * The Class BaseResponse.
 */
public abstract class BaseResponse implements Serializable {
  
  private static final long serialVersionUID = 1L;
  
  /** The outcome. */
  @Element(name = "Outcome")
  private ResponseMessage.RequestOutcome outcome;
  
  /** The download outcome. */
  @Element(name = "LastDownloadOutcome", required = false)
  private String downloadOutcome;
  
  /** The reason. */
  @Element(name = "LastDownloadFailureReason", required = false)
  private String reason;
  
  /** The dts. */
  @Element(name = "DateTime", required = false)
  private String dts;
  
  /** The product id. */
  @Element(name = "ProductId", required = false)
  private String productId;
  
  /** The creating isam id. */
  @Element(name = "CreatingIsamId", required = false)
  private String creatingIsamId;
  
  /** The creating isam seq num. */
  @Element(name = "CreatingIsamSeqNum", required = false)
  private String creatingIsamSeqNum;
  
  /** The request originator. */
  @Element(name = "RequestOriginator", required = false)
  private String requestOriginator;
  
  
  /**
   * Unlike the optional elements above, a document without RequestId fails to deserialise, and the
   * same holds for Outcome.
   */
  @Element(name = "RequestId", required = true)
  private String requestId;

  /**
   * Gets the request originator.
   * 
   * @return the request originator
   */
  public String getRequestOriginator() {
    return requestOriginator;
  }
  
  public String getRequestId() {
    return requestId;
  }
  
  /**
   * Gets the product id.
   * 
   * @return the product id
   */
  public String getProductId() {
    return productId;
  }
  
  /**
   * Gets the creating isam id.
   * 
   * @return the creating isam id
   */
  public String getCreatingIsamId() {
    return creatingIsamId;
  }
  
  /**
   * Gets the creating isam seq num.
   * 
   * @return the creating isam seq num
   */
  public String getCreatingIsamSeqNum() {
    return creatingIsamSeqNum;
  }
  
  /**
   * Gets the date time.
   * 
   * @return the date time
   */
  public Calendar getDateTime() {
    try {
      // Returns null when DateTime is absent or does not parse; the ParseException is only
      // printed, never passed on, so callers must check for null.
      return dts == null ? null : CalendarUtils.parseRTDDateWithTime(dts);
    }
    catch (ParseException e) {
      e.printStackTrace();
      return null;
    }
  }
  
  /**
   * Gets the outcome.
   * 
   * @return the outcome
   */
  public ResponseMessage.RequestOutcome getOutcome() {
    return outcome;
  }
  
  /**
   * Gets the last download outcome.
   * 
   * @return the last download outcome
   */
  public ResponseMessage.LastDownloadOutcome getLastDownloadOutcome() {
    try {
      // valueOf needs the exact, case-sensitive constant name. A missing element gives null, which
      // valueOf rejects, and both that and unknown text are caught below and reported as UNKNOWN.
      return ResponseMessage.LastDownloadOutcome.valueOf(downloadOutcome);
    }
    catch (Exception e) {
      return ResponseMessage.LastDownloadOutcome.UNKNOWN;
    }
  }
  
  /**
   * Gets the last download failure reason.
   * 
   * @return the last download failure reason
   */
  public ResponseMessage.DownloadFailureReason getLastDownloadFailureReason() {
    try {
      // Same mapping as the download outcome: absent or unmatched reason text becomes UNKNOWN
      // instead of an exception.
      return ResponseMessage.DownloadFailureReason.valueOf(reason);
    }
    catch (Exception e) {
      return ResponseMessage.DownloadFailureReason.UNKNOWN;
    }
  }
  
}
