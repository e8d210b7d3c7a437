package com.ixmeto.rtd.enabler.types.request;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Not quite product...key/value parameter list.
 */
@Root
class Product implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	@Attribute(name = "productId")
	private String productName = null;
	
	@ElementList(inline = true)
	private ArrayList<Param> params = new ArrayList<Param>();
	
	/**
	 * Maps each name to its index in params, so a repeated name replaces the entry in place and
	 * keeps its position. It has no XML annotation, so it is never written out.
	 */
	private Map<String, Integer> paramPosLookup = new HashMap<String, Integer>();
	
	protected Product() {
	}
	
	/**
	 * Adds a parameter value.  If a previous value exists with the same name,
	 * it is replaced.
	 * @param name parameter name
	 * @param value parameter value
	 */
	protected void addParam(String name, String value) {
		Param pv = new Param(name, value);
		// Adding "a", then "b", then "a" again leaves two entries, with the new "a" at index 0.
		Integer pos = paramPosLookup.get(name);
		if (pos != null) {
			// Overwrite the parameter if it already exists
			params.set(pos.intValue(), pv);
		} else {
			params.add(pv);
			paramPosLookup.put(name, params.size() - 1);
		}
	}
	
	/**
	 * Sets the name of the product
	 * @param productName name of product
	 */
	protected void setProductName(String productName) {
		this.productName = productName;
	}
	
	/**
	 * Gets the name of the product
	 * @return product name
	 */
	protected String getProductName() {
		return productName;
	}
}
