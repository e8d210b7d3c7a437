/*
 * Holds one immutable name/value parameter; the constructor checks both strings first, so an
 * instance only exists when both are non-null and free of '<' and '>'.
 */
package com.ixmeto.rtd.enabler.types.request;

import java.io.Serializable;

/**
 * A single parameter
 * 
 */
class Param implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	public final String name;
	public final String value;
	
	public Param(String name, String value) {
		validateString(name);
		validateString(value);
		this.name = name;
		this.value = value;
	}
	
	private static void validateString(String str) {
		if (str == null) {
			throw new IllegalArgumentException("String is null");
		}
		
		for (int i=0; i<str.length(); ++i) {
			char chr = str.charAt(i);
			// A single angle bracket anywhere, e.g. "a<b", fails the whole construction.
			if (chr == '>' || chr == '<') {
				throw new IllegalArgumentException("String \"" + str + "\" has unsupported character '" + chr + "'");
			}
		}
	}
}
