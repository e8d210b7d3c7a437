/*
 * Builds an XmlCard from the card information and products and writes it with Simple XML, using
 * AnnotationStrategy so that converter annotations on the XML types are applied. generateCardXml
 * must run before saveXmlToFile, because only generateCardXml sets root.
 */
package com.ixmeto.rtd.enabler.xml;

import com.ixmeto.rtd.enabler.types.card.CardInformation;
import com.ixmeto.rtd.enabler.types.itso.Product;

import java.io.File;
import java.io.StringWriter;
import java.util.List;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;

public class XmlConverter {

    /**
     * ObjectFieldBuilder skips getters with these names; without getClass here, every object would
     * gain a Class field.
     */
    public static final String[] EXCLUDED_METHODS = {
            "getClass",
            "getSectors",
            "getDeclaringClass",
            "getClassCode"
    };
    private CardInformation cardInfo;
    private XmlCard root;
    private List<Product> products;



    public XmlConverter(CardInformation cardInfo, List<Product> products) {
        this.cardInfo = cardInfo;
        this.products = products;
    }

    public String generateCardXml() throws Exception {

        root = new XmlCard(cardInfo,products);
        Serializer serializer = new Persister(new AnnotationStrategy());
        StringWriter out = new StringWriter();
        serializer.write(root, out);

        return out.toString();
    }

    public File saveXmlToFile(File location, String name) throws Exception {

        Serializer serializer = new Persister(new AnnotationStrategy());
        File result = new File(location, name);
        // Creates any missing parent directories first; its false result when the directory
        // already exists is ignored.
        location.mkdirs();
        // Writes the XmlCard built by the most recent generateCardXml call.
        serializer.write(root, result);

        return result;
    }
}
