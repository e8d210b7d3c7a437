/*
 * Holds an update-request reply read by Simple XML: an optional request id, a required outcome
 * text and an optional failure reason, with the outcome text turned into an UpdateOutcome enum
 * each time it is read.
 */
package com.ixmeto.rtd.enabler.types.response;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="UpdateRequestResponse")
public class UpdateRequestResponse implements Serializable
{
	private static final long serialVersionUID = 1L;

	@Element(name="RequestId", required=false)
	private String requestId;

	@Element(name="Outcome")
	private String outcome;

	@Element(name="FailureReason", required=false)
	private String failureReason;

	public String getRequestId()
	{
		return requestId;
	}

	public ResponseMessage.UpdateOutcome getOutcome()
	{
		try
		{
			// An outcome text that names no UpdateOutcome constant yields UNKNOWN instead of an
			// IllegalArgumentException.
			return ResponseMessage.UpdateOutcome.valueOf(outcome);
		}
		catch(IllegalArgumentException e)
		{
			return ResponseMessage.UpdateOutcome.UNKNOWN;
		}
	}

	public String getFailureReason()
	{
		return failureReason;
	}
}
