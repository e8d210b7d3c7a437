package com.ixmeto.rtd.enabler.xml;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementListUnion;
import org.simpleframework.xml.Root;

/**
 * A node written as a node element with a name attribute, holding the fields of a nested object,
 * list or array in order. It never holds a value of its own.
 */
@Root(name = "node")
public final class XmlNode implements IXmlField {

    @Attribute(name = "name")
    private String name;

    @ElementListUnion({
            @ElementList(inline = true, type = XmlField.class),
            @ElementList(inline = true, type = XmlNode.class)
    })
    private List<IXmlField> fields = new ArrayList<IXmlField>();

    /**
     * A no-argument constructor is needed when Simple XML reads this element back.
     */
    public XmlNode() {
    }

    public XmlNode(String name) {
        this.name = name;
    }

    @Override
    public final String getName() {
        return name;
    }

    @Override
    public final void setName(String name) {
        this.name = name;
    }

    /**
     * Always throws, because a node's content is its children.
     */
    @Override
    public final void setValue(String value) {
        throw new UnsupportedOperationException("Node " + name + " does not support setValue method");
    }

    @Override
    public final void addField(IXmlField field) {
        fields.add(field);
    }
}
