package com.ixmeto.rtd.enabler.types.request;

import com.ixmeto.rtd.enabler.types.Outcome;

import java.io.Serializable;

/**
 * A request that can be put in a RequestMessage.
 */
public interface Request extends Serializable {

	/**
	 * Checks the request before it is sent.
	 * @return null when the request is valid, else the first failure found
	 */
	Outcome validate();
}
