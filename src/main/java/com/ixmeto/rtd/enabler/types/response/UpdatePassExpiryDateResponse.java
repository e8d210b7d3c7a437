package com.ixmeto.rtd.enabler.types.response;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The Class UpdatePassExpiryDateResponse.
 */
@Root(name = "UpdatePassExpiryDateResponse")
public class UpdatePassExpiryDateResponse extends BaseResponse implements
    Serializable {

  private static final long serialVersionUID = 1L;
  
  /** The expiry date current. */
  @Element(name = "ExpiryDateCurrent")
  private String expiryDateCurrent;
  
  /** The identifier. */
  @Element(name = "Identifier")
  private String identifier;

  /**
   * Gets the expiry date current.
   * 
   * @return the expiry date current
   * @throws ParseException the parse exception
   */
  public Calendar getExpiryDateCurrent() throws ParseException {
    // A new formatter is built on each call because SimpleDateFormat is not thread-safe. It is
    // lenient by default, so an out-of-range month or day rolls forward instead of failing.
    final DateFormat f = new SimpleDateFormat("yyyy-MM-dd");
    final Calendar ret = Calendar.getInstance();
    ret.clear();
    // The parsed date lands at midnight in the default time zone.
    ret.setTime(f.parse(expiryDateCurrent));
    return ret;
  }
  
  /**
   * Gets the identifier.
   * 
   * @return the identifier
   */
  public String getIdentifier() {
    return identifier;
  }
}
