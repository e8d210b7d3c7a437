package com.ixmeto.rtd.enabler.types.request;

import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

/**
 * Converts a Param into suitable XML
 * 
 */
class ProductParamsConverter implements Converter {
	
	@Override
	@SuppressWarnings("unchecked")
	public Object read(InputNode node) throws Exception {
		return readParam(node);
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public void write(OutputNode node, Object src) throws Exception {
		write(node, (Param)src);
	}
	
	/**
	 * Reads from XML into a Param
	 * @param node input node
	 * @return param
	 */
	@SuppressWarnings("unchecked")
	public Param readParam(InputNode node) throws Exception {
		// The element's name becomes the param name and its text the value, so <Fare>2</Fare>
		// reads as Param("Fare", "2"). Param's checks still apply.
		return new Param(node.getName(), node.getValue());
	}
	
	/**
	 * Writes a Param to XML
	 * @param node output node
	 * @param p source param
	 */
	public void write(OutputNode node, Param p) throws Exception {
		// Writes <name>value</name> rather than a Param element.
		node.setName(p.name);
		node.setValue(p.value);
	}
}
