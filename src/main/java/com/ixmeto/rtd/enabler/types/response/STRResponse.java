package com.ixmeto.rtd.enabler.types.response;

import org.simpleframework.xml.Root;

/**
 * The state of a request for adding or deducting stored-travel-rights value, as a download status reports it.
 */
@Root(name = "STRResponse")
public class STRResponse extends BaseResponse {

  private static final long serialVersionUID = 1L;
}
