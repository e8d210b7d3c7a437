package com.ixmeto.rtd.enabler.xml;

import com.ixmeto.rtd.enabler.types.itso.Product;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementListUnion;
import org.simpleframework.xml.Root;

/**
 * Written as a product element whose type attribute is the product's simple class name, followed
 * by one entry per getter.
 */
@Root(name = "product")
public class XmlProduct {

    @Attribute(name = "type")
    private String type;

    /**
     * Each entry is written as a field or node element according to its runtime class. Inline
     * means no wrapper element surrounds the list.
     */
    @ElementListUnion({
            @ElementList(inline = true, type = XmlField.class),
            @ElementList(inline = true, type = XmlNode.class)
    })
    private List<IXmlField> fields = new ArrayList<IXmlField>();


    private static final Logger LOGGER = Logger.getLogger(XmlProduct.class
            .getName());



    public XmlProduct(Product product) throws Exception {
        build(product);
    }

    private void build(Product product) throws Exception {

        type = product.getClass().getSimpleName();


        ObjectFieldBuilder.populate(product, fields);


    }
}
