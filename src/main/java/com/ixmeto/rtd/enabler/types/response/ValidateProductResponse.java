/*
 * Maps a product reply element onto fields through Simple XML annotations, and leaves optional
 * elements null when they are absent. The getters hand the values back, unboxing the numeric ones
 * to int. The two date texts are kept raw and are parsed into Calendars through CalendarUtils only
 * when their getters are called.
 */
package com.ixmeto.rtd.enabler.types.response;

import com.ixmeto.rtd.enabler.common.CalendarUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Calendar;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="LoadProductResponse")
class ValidateProductResponse implements Serializable
{
	private static final long serialVersionUID = 1L;
	@Element(name="RequestId")
	private String requestId;
	@Element(name="RequestOriginator", required=false)
	private String requestOriginator;
	@Element(name="Outcome")
	private ResponseMessage.RequestOutcome outcome;
	@Element(name="DateTime", required=false)
	private String dts;
	@Element(name="ProductName", required=false)
	private String productId;
	@Element(name="ProductTyp", required=false)
	private Integer ptyp;
	@Element(name="ProductExpiryDate", required=false)
	private String productExpiry;
	@Element(name="RemainingJourneys", required=false)
	private Integer remainingJourneys;
	@Element(name="PartySizeAdult", required=false)
	private Integer adults;
	@Element(name="PartySizeConcession", required=false)
	private Integer concessions;
	@Element(name="PartySizeChild", required=false)
	private Integer children;
	@Element(name="LastDownloadOutcome", required=false)
	private ResponseMessage.LastDownloadOutcome downloadOutcome;
	@Element(name="LastDownloadFailureReason", required=false)
	private ResponseMessage.DownloadFailureReason reason;

	public String getRequestOriginator()
	{
		return requestOriginator;
	}

	public String getRequestId()
	{
		return requestId;
	}

	public String getProductId()
	{
		return productId;
	}

	/**
	 * Unboxes ptyp, so this throws NullPointerException when the reply had no ProductTyp element;
	 * the other int getters below behave the same for their own elements.
	 */
	public int getProductTyp()
	{
		return ptyp;
	}

	/**
	 * Returns null when the expiry text is absent or cannot be parsed. The stack trace is printed
	 * and the exception is not passed on.
	 */
	public Calendar getProductExpiryDate()
	{
		try
		{
			return productExpiry == null ? null : CalendarUtils.parseRTDDateWithTime(productExpiry);
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Unboxing a null remainingJourneys throws NullPointerException rather than returning 0.
	 */
	public int getRemainingJourneys()
	{
		return remainingJourneys;
	}

	public int getPartySizeAdult()
	{
		return adults;
	}

	public int getPartySizeChild()
	{
		return children;
	}

	public int getPartySizeConcession()
	{
		return concessions;
	}

	/**
	 * Returns null when DateTime is absent or cannot be parsed, the same way as the expiry date.
	 */
	public Calendar getDateTime()
	{
		try
		{
			return dts == null ? null : CalendarUtils.parseRTDDateWithTime(dts);
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	public ResponseMessage.RequestOutcome getOutcome()
	{
		return outcome;
	}
	
	/**
	 * Holds whatever Simple XML read from LastDownloadFailureReason, or null when that element was
	 * absent.
	 */
	public ResponseMessage.DownloadFailureReason getDownloadFailureReason()
	{
		return reason;
	}
}
