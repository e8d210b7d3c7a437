package com.ixmeto.rtd.enabler.types.response;

import org.simpleframework.xml.Root;

/**
 * The state of a request for deleting a product, as a download status reports it.
 */
@Root(name = "DeleteProductResponse")
public class DeleteProductResponse extends BaseResponse {

  private static final long serialVersionUID = 1L;
}
