package com.ixmeto.rtd.enabler.xml;

/**
 * A node of the card XML: a leaf {@link XmlField} or an {@link XmlNode} with children.
 */
public interface IXmlField {
    String getName();

    void setName(String name);

    void setValue(String value);

    void addField(IXmlField field);
}
