/*
 * Reads four products from the CMD3 image and adds a TaggedProduct. It then checks that
 * XmlConverter writes the card fields and each product as elements, with a Set getter flattened
 * into indexed fields, and that saveXmlToFile stores exactly the returned text as UTF-8.
 */
package com.ixmeto.rtd.enabler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixmeto.cardsim.CardImages;
import com.ixmeto.cardsim.ShadowStandInIsoDep;
import com.ixmeto.cardsim.ShadowStandInTech;
import com.ixmeto.rtd.enabler.types.card.itso.ITSOCard;
import com.ixmeto.rtd.enabler.types.card.itso.ITSOCardCMD3;
import com.ixmeto.rtd.enabler.types.itso.DirEntry;
import com.ixmeto.rtd.enabler.types.itso.Product;
import com.ixmeto.rtd.enabler.xml.XmlConverter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The card XML of a card read from a stand-in card.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowStandInTech.class, ShadowStandInIsoDep.class})
public class CardXmlTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A product whose getter gives a Set rather than a List. */
    public static class TaggedProduct implements Product {
        /**
         * The converter has to cope with this null directory entry, since the test still expects
         * the product in the output.
         */
        public DirEntry getDirEntry() {
            return null;
        }

        public Set<String> getTags() {
            return Collections.singleton("PEAK");
        }
    }

    @Test
    public void writesCardAndProductsAndSavesTheSameXml() throws Exception {
        CardDetector.setInstance(new CardDetector() {
        });
        ITSOCard card = new ITSOCardCMD3(CardReadingTest.classic(CardImages.cmd3()), "reader");
        List<Product> products = new ArrayList<Product>();
        // Index 3 of this image holds the CorruptIPE that the XML is expected to show.
        for (int i = 0; i < 4; i++) {
            products.add(card.readProduct(i));
        }
        products.add(new TaggedProduct());
        XmlConverter converter = new XmlConverter(card.getCardInformation(), products);

        String xml = converter.generateCardXml();
        assertTrue(xml.startsWith("<card>"));
        // Fields are written as field elements, with the value attribute before the name
        // attribute.
        assertTrue(xml.contains("<field value=\"" + CardImages.CMD3_ISRN + "\" name=\"RTDId\"/>"));
        assertTrue(xml.contains("<product type=\"Type24\">"));
        assertTrue(xml.contains("<field value=\"BOOKREF1\" name=\"BookingRef\"/>"));
        assertTrue(xml.contains("<product type=\"CorruptIPE\">"));
        // The single Set element becomes the field Tags [0]: the getter name without get, followed
        // by the index.
        assertTrue(xml.contains("<field value=\"PEAK\" name=\"Tags [0]\"/>"));

        // The test does not create the cards subfolder, so saveXmlToFile has to make it; reading
        // the file back must give the same string.
        File saved = converter.saveXmlToFile(new File(folder.getRoot(), "cards"), "card.xml");
        assertEquals(xml, new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
    }
}
