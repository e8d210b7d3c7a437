package com.ixmeto.rtd.enabler.xml;

import com.ixmeto.rtd.enabler.types.card.CardInformation;
import com.ixmeto.rtd.enabler.types.itso.Product;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementListUnion;
import org.simpleframework.xml.Root;

/**
 * The root of the card XML: a card element holding one entry per getter of the card information,
 * then one product element per product, in the order given.
 */
@Root(name = "card")
public class XmlCard {

    @ElementListUnion({
            @ElementList(inline = true, type = XmlField.class),
            @ElementList(inline = true, type = XmlNode.class)
    })
    private List<IXmlField> fields = new ArrayList<IXmlField>();

    @ElementList(inline = true, required = false)
    private List<XmlProduct> products = new ArrayList<XmlProduct>();

    public XmlCard(CardInformation cardInfo, List<Product> products) throws Exception {
        ObjectFieldBuilder.populate(cardInfo, fields);

        for (Product product : products) {
            this.products.add(new XmlProduct(product));
        }
    }
}
