/*
 * Checks the request XML that RequestMessage.generateXML writes for every kind of request, and the
 * validate() check each request makes before sending. The first test builds one request of each
 * kind with fixed ids, writes them in one message and compares the result with the full expected
 * text. The second test checks that good requests validate to null and that each bad request gives
 * its first failing check as a START-state parameter-validation denial.
 */
package com.ixmeto.rtd.enabler.types.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.ixmeto.rtd.enabler.CardType;
import com.ixmeto.rtd.enabler.QueryMode;
import com.ixmeto.rtd.enabler.types.Outcome;
import java.util.Calendar;
import org.junit.Test;

/** The request XML sent to the download server, and the checks made before sending it. */
public class RequestMessageTest {
    /**
     * MOD is the card id and card type fragment that each modify request writes right after its
     * RequestId.
     */
    private static final String CARD = "633597011234567890";
    private static final String MOD = "<CardId>" + CARD + "</CardId><CardType>ITSO</CardType>";

    /**
     * clear() zeroes the time fields, so only the date is set and it is written as a plain date.
     */
    private static Calendar expiry() {
        Calendar expiry = Calendar.getInstance();
        expiry.clear();
        expiry.set(2027, Calendar.MARCH, 5);
        return expiry;
    }

    @Test
    public void everyKindIsWrittenWithTheNamesAndNamespacesItsAnnotationsGive() {
        LoadProductRequest load = new LoadProductRequest(CARD, CardType.ITSO, "SEASON");
        // A repeated product param replaces the first in place; ValidateProduct appends repeats.
        load.addParam("Fare", 2).addParam("Class", "First").addParam("Fare", 3);
        ValidateProductRequest check = new ValidateProductRequest(CARD, CardType.ITSO, "ADULT");
        // Both A values are kept, in order, as <A>1</A><A>2</A>, while the load writes only
        // <Fare>3</Fare> in Fare's original position ahead of Class.
        check.addParam("A", 1).addParam("A", 2);
        ModifyRequest[] mods = {load, new AddSTRRequest(CARD, CardType.ITSO, "STR1", 500),
                new DeductSTRRequest(CARD, CardType.ITSO, "STR1", 120),
                new AddStoredUseRequest(CARD, CardType.ITSO, "ID7", "CARNET", 10),
                new DeductStoredUseRequest(CARD, CardType.ITSO, "ID7", "CARNET", 1),
                new ActivateStoredUseRequest(CARD, CardType.ITSO, "ID7", "CARNET"),
                new DeleteProductRequest(CARD, CardType.ITSO, "0A1B2C3D", "00012F"),
                new UpdatePassExpiryDateRequest(CARD, CardType.ITSO, "0A1B2C3D", "00012F", expiry()), check};
        // Five extra slots: one CancelRequest plus one QueryRequest for each of the four QueryMode
        // values, as the four Status elements in the expected text show.
        Request[] all = new Request[mods.length + 5];
        for (int i = 0; i < mods.length; i++) {
            // Fixed ids d_0 to d_8 make the output predictable, and the cancel and the id-based
            // queries refer to them.
            mods[i].setRequestId("d_" + i);
            all[i] = mods[i];
        }
        all[mods.length] = new CancelRequest("d_1", "d_2");
        QueryMode[] modes = QueryMode.values();
        for (int i = 0; i < modes.length; i++) {
            // The first two modes query by request id and the rest by card. The expected text
            // writes their mode attributes as REQUEST, DOWNLOAD, REQUEST, DOWNLOAD.
            all[mods.length + 1 + i] = new QueryRequest(modes[i], i < 2 ? "d_1" : CARD);
        }

        // Removing whitespace between tags makes the comparison ignore indentation and line
        // breaks.
        String xml = RequestMessage.generateXML(7, "0A1B2C3D", all).replaceAll(">\\s+<", "><");

        assertEquals("<RequestMessage xmlns=\"http://www.ixmeto.com/2011/10/rtds/thirdpartytoisas\">"
                + "<MessageHeader><SeqNum>7</SeqNum><DestinationIsamId>0A1B2C3D</DestinationIsamId></MessageHeader>"
                + "<LoadProduct><RequestId>d_0</RequestId>" + MOD + "<Product productId=\"SEASON\" "
                + "xmlns=\"http://www.ixmeto.com/2011/11/ipebuilder/product\"><Fare>3</Fare><Class>First</Class>"
                + "</Product></LoadProduct>"
                + "<AddSTRValue><RequestId>d_1</RequestId>" + MOD
                + "<STR productId=\"STR1\"><Value>500</Value></STR></AddSTRValue>"
                + "<DeductSTRValue><RequestId>d_2</RequestId>" + MOD
                + "<STR productId=\"STR1\"><Value>120</Value></STR></DeductSTRValue>"
                + "<AddStoredUse><RequestId>d_3</RequestId>" + MOD + "<StoredUseProduct productId=\"CARNET\">"
                + "<StoredUses>10</StoredUses><Identifier>ID7</Identifier></StoredUseProduct></AddStoredUse>"
                + "<DeductStoredUse><RequestId>d_4</RequestId>" + MOD + "<StoredUseProduct productId=\"CARNET\">"
                + "<StoredUses>1</StoredUses><Identifier>ID7</Identifier></StoredUseProduct></DeductStoredUse>"
                + "<ActivateStoredUse><RequestId>d_5</RequestId>" + MOD + "<StoredUseActivation productId=\"CARNET\">"
                + "<Identifier>ID7</Identifier></StoredUseActivation></ActivateStoredUse>"
                + "<DeleteProduct><RequestId>d_6</RequestId>" + MOD
                + "<CreatingIsamId>0A1B2C3D</CreatingIsamId><CreatingIsamSeqNum>00012F</CreatingIsamSeqNum></DeleteProduct>"
                + "<UpdatePassExpiryDate><RequestId>d_7</RequestId>" + MOD
                + "<CreatingIsamId>0A1B2C3D</CreatingIsamId><CreatingIsamSeqNum>00012F</CreatingIsamSeqNum>"
                + "<ExpiryDate>2027-03-05</ExpiryDate></UpdatePassExpiryDate>"
                + "<ValidateProduct><RequestId>d_8</RequestId>" + MOD
                + "<A>1</A><A>2</A><ProductType>ADULT</ProductType></ValidateProduct>"
                + "<Cancel><RequestId>d_1</RequestId><RequestId>d_2</RequestId></Cancel>"
                + "<Status mode=\"REQUEST\"><RequestId>d_1</RequestId></Status>"
                + "<Status mode=\"DOWNLOAD\"><RequestId>d_1</RequestId></Status>"
                + "<Status mode=\"REQUEST\">" + MOD + "</Status>"
                + "<Status mode=\"DOWNLOAD\">" + MOD + "</Status></RequestMessage>", xml);

        // RequestId is required: a modify request must be given one before it is sent.
        try {
            // This request has no request id and a null destination ISAM id, and any
            // RuntimeException is accepted.
            RequestMessage.generateXML(8, null, new DeleteProductRequest(CARD, CardType.ITSO, "0A1B2C3D", "00012F"));
            fail();
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void validateGivesNullForAGoodRequestAndElseTheFirstFailure() {
        // The good cases include an STR add of zero and a CancelRequest with no ids, both of which
        // validate.
        Request[] good = {new LoadProductRequest(CARD, CardType.ITSO, "P"), new AddSTRRequest(CARD, CardType.ITSO, "S", 0),
                new DeductSTRRequest(CARD, CardType.ITSO, "S", 1), new AddStoredUseRequest(CARD, CardType.ITSO, "I", "P", 1),
                new DeductStoredUseRequest(CARD, CardType.ITSO, "I", "P", 1), new ActivateStoredUseRequest(CARD, CardType.ITSO, "I", "P"),
                new DeleteProductRequest(CARD, CardType.ITSO, "0A1B2C3D", "00012F"),
                new UpdatePassExpiryDateRequest(CARD, CardType.ITSO, "0A1B2C3D", "00012F", expiry()),
                new ValidateProductRequest(CARD, CardType.ITSO, "P"), new CancelRequest("d_1"),
                new CancelRequest(), new QueryRequest(QueryMode.DOWNLOAD_CM, CARD)};
        for (Request request : good) {
            assertNull(request.getClass().getSimpleName(), request.validate());
        }

        // Each case gives the first check that fails. The all-null load reports the card type, so
        // card type is checked before card id, and the expiry update with a null card and a null
        // date reports the card id, so card id is checked before expiry.
        Object[][] bad = {
                {new LoadProductRequest(null, null, null), "Card type null"},
                {new LoadProductRequest(null, CardType.ITSO, "P"), "Card ID null"},
                {new LoadProductRequest(CARD, CardType.ITSO, null), "Product name null"},
                {new AddSTRRequest().setCardId(CARD).setProductName("S"), "Value null"},
                {new DeductSTRRequest(CARD, CardType.ITSO, null, 1), "Product name null"},
                {new AddStoredUseRequest().setCardId(CARD).setProductName("P").setIdentifierId("I"), "Number of stored uses null"},
                {new AddStoredUseRequest(CARD, CardType.ITSO, null, "P", 1), "Product Identifier null"},
                {new DeductStoredUseRequest(CARD, CardType.ITSO, null, "P", 1), "Product Identifier null"},
                {new DeductStoredUseRequest(CARD, CardType.ITSO, "I", null, 1), "Product name null"},
                {new ActivateStoredUseRequest(CARD, CardType.ITSO, null, "P"), "Product Identifier null"},
                {new DeleteProductRequest(CARD, CardType.ITSO, null, null), "ISAM ID null"},
                {new DeleteProductRequest(CARD, CardType.ITSO, "0A1B2C3D", null), "ISAM sequence number null"},
                {new UpdatePassExpiryDateRequest(CARD, CardType.ITSO, "0A1B2C3D", "00012F", null), "Expiry date null"},
                {new UpdatePassExpiryDateRequest(null, CardType.ITSO, "0A1B2C3D", "00012F", null), "Card ID null"},
                {new ValidateProductRequest(CARD, CardType.ITSO, null), "Product name null"},
                {new CancelRequest("d_1", null), "Request ID null"},
                {new QueryRequest(QueryMode.REQUEST, null), "Query ID null"}};
        // Every failure shares state START and code DENIED_PARAMETER_VALIDATION, so only the
        // description tells the cases apart.
        for (Object[] c : bad) {
            Outcome outcome = ((Request) c[0]).validate();
            assertEquals(c[1], outcome.getDescription());
            assertEquals(Outcome.State.START, outcome.getState());
            assertEquals(Outcome.Code.DENIED_PARAMETER_VALIDATION, outcome.getCode());
        }
    }
}
