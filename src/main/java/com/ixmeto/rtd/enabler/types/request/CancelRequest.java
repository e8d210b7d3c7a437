/*
 * Builds a Cancel request listing one or more request IDs, each written as an inline RequestId
 * element. validate() rejects a missing list or any null entry, and an empty list passes.
 */
package com.ixmeto.rtd.enabler.types.request;

import com.ixmeto.rtd.enabler.types.Outcome;

import java.util.Arrays;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Cancel")
public class CancelRequest implements Request {

  private static final long serialVersionUID = 1L;

  @ElementList(entry = "RequestId", inline = true)
  List<String> requestIds = null;

  public CancelRequest(final String... requestId) {
    // Arrays.asList wraps the varargs array in a fixed-size list. A call with no arguments gives
    // an empty list, which validate() accepts.
    this.requestIds = Arrays.asList(requestId);
  }

  @Override
  public Outcome validate() {
    // contains(null) catches a null anywhere in the list. For example, ("a", null) fails with
    // "Request ID null".
    if (this.requestIds == null || this.requestIds.contains(null))
      return new Outcome(Outcome.State.START, Outcome.Code.DENIED_PARAMETER_VALIDATION, "Request ID null");
    return null;
  }
}
