/*
 * A leaf name-and-value pair that Simple XML writes as a field element with value and name
 * attributes. ObjectFieldBuilder creates one for each getter value and sets its text, and XmlNode
 * holds any nesting.
 */
package com.ixmeto.rtd.enabler.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "field")
public final class XmlField implements IXmlField {

    /**
     * Simple XML attributes are required by default, which is why ObjectFieldBuilder stores empty
     * text instead of null.
     */
    @Attribute(name = "value")
    private String value;
    @Attribute(name = "name")
    private String name;


    /**
     * The no-argument constructor gives Simple XML a way to create the object when reading.
     */
    public XmlField() {
    }

    public XmlField(String name)
    {
        this.name = name;
    }

    @Override
    public final String getName() {

        return this.name;
    }

    @Override
    public final void setName(String name) {

        this.name = name;
    }

    public final String getValue() {
        return value;
    }

    @Override
    public final void setValue(String value) {
        this.value = value;
    }

    @Override
    public final String toString() {

        // Gives debug text such as <Name="ProductName", value="X">, not the serialized XML form.
        final StringBuilder sb = new StringBuilder();
        sb.append("<");
        sb.append("Name=\"" + name + "\"");
        sb.append(", ");
        sb.append("value=\"" + value + "\">");

        return sb.toString();
    }

    /**
     * Always throws, because nested values are built as XmlNodes instead.
     */
    @Override
    public final void addField(IXmlField field) {
        throw new UnsupportedOperationException("XmlField does not support addField method");
    }
}
