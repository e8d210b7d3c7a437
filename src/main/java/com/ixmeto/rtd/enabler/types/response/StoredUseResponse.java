package com.ixmeto.rtd.enabler.types.response;

import org.simpleframework.xml.Root;

/**
 * The state of a request for adding, deducting or activating stored uses, as a download status reports it.
 */
@Root(name = "StoredUseResponse")
public class StoredUseResponse extends BaseResponse {

  private static final long serialVersionUID = 1L;
}
