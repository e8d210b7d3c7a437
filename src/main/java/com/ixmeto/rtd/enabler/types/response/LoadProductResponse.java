package com.ixmeto.rtd.enabler.types.response;

import org.simpleframework.xml.Root;

/**
 * The state of a request for loading a product, as a download status reports it.
 */
@Root(name = "LoadProductResponse")
public class LoadProductResponse extends BaseResponse {

  private static final long serialVersionUID = 1L;
}
