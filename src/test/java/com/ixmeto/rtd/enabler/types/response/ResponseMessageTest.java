/*
 * Reads reply XML into ResponseMessage with the Simple XML Persister and checks how each element
 * is mapped. The read helper wraps each test's body in a namespaced ResponseMessage root whose
 * header carries sequence number 7, so a test lists only the replies it cares about. The three
 * tests cover update and status replies with an outcome text that matches no constant, a download
 * status holding every kind of product response, and the empty lists and nulls given when a reply
 * holds none.
 */
package com.ixmeto.rtd.enabler.types.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixmeto.rtd.enabler.CardType;
import com.ixmeto.rtd.enabler.common.CalendarUtils;
import org.junit.Test;
import org.simpleframework.xml.core.Persister;

/** The server's replies, read as the download server sends them. */
public class ResponseMessageTest {

    /**
     * Puts the body after the MessageHeader inside the root. A body the mapping cannot accept
     * makes Persister.read throw, and that exception fails the calling test.
     */
    private static ResponseMessage read(String body) throws Exception {
        return new Persister().read(ResponseMessage.class,
                "<ResponseMessage xmlns=\"http://www.ixmeto.com/2011/10/rtds/thirdpartytoisas\">"
                        + "<MessageHeader><SeqNum>7</SeqNum></MessageHeader>" + body + "</ResponseMessage>");
    }

    @Test
    public void updateAndStatusRepliesAreRead() throws Exception {
        // The two UpdateRequestResponse elements sit on either side of a StatusResponse, yet they
        // land in one list in document order: d_1 at index 0, the lower-case outcome at index 1.
        ResponseMessage message = read("<UpdateRequestResponse><RequestId>d_1</RequestId>"
                + "<Outcome>REQUEST_DENIED_DUPLICATE_REQUEST_ID</Outcome><FailureReason>seen</FailureReason></UpdateRequestResponse>"
                + "<StatusResponse><RequestId>d_2</RequestId><Outcome>CANCELLED</Outcome></StatusResponse>"
                + "<UpdateRequestResponse><Outcome>request_accepted_complete</Outcome></UpdateRequestResponse>");

        // The header's SeqNum text "7" comes back as the int 7.
        assertEquals(7, message.getHeader().getSeqNum());
        UpdateRequestResponse denied = message.getUpdateRequestResponses().get(0);
        assertEquals("d_1", denied.getRequestId());
        assertEquals(ResponseMessage.UpdateOutcome.REQUEST_DENIED_DUPLICATE_REQUEST_ID, denied.getOutcome());
        assertEquals("seen", denied.getFailureReason());
        // Text that names no constant, even by letter case only, reads as UNKNOWN.
        assertEquals(ResponseMessage.UpdateOutcome.UNKNOWN, message.getUpdateRequestResponses().get(1).getOutcome());
        StatusResponse status = message.getStatusResponses().get(0);
        assertEquals("d_2", status.getRequestId());
        assertEquals(ResponseMessage.RequestOutcome.CANCELLED, status.getOutcome());
        // With no DownloadStatusResponse element the list is empty rather than null.
        assertTrue(message.getDownloadStatusResponses().isEmpty());
    }

    @Test
    public void aDownloadStatusWithSeveralProductResponsesIsRead() throws Exception {
        // Two LoadProductResponse elements are separated by an STRResponse, so the test also shows
        // that same-named elements are gathered into one list when other elements come between
        // them.
        ResponseMessage message = read("<DownloadStatusResponse><CardId>633597011234567890</CardId><CardType>ITSO</CardType>"
                + "<LoadProductResponse><RequestId>d_1</RequestId><Outcome>COMPLETE</Outcome>"
                + "<LastDownloadOutcome>SUCCESS</LastDownloadOutcome><DateTime>2026-12-17T10:20:30</DateTime>"
                + "<ProductId>SEASON</ProductId><CreatingIsamId>0A1B2C3D</CreatingIsamId>"
                + "<CreatingIsamSeqNum>00012F</CreatingIsamSeqNum><RequestOriginator>app</RequestOriginator>"
                + "</LoadProductResponse>"
                + "<STRResponse><RequestId>d_2</RequestId><Outcome>PENDING</Outcome>"
                + "<LastDownloadOutcome>FAILURE</LastDownloadOutcome>"
                + "<LastDownloadFailureReason>CARD_NOT_SUPPORTED</LastDownloadFailureReason></STRResponse>"
                + "<LoadProductResponse><RequestId>d_3</RequestId><Outcome>PENDING</Outcome>"
                + "<LastDownloadOutcome>LATER</LastDownloadOutcome></LoadProductResponse>"
                + "<StoredUseResponse><RequestId>d_4</RequestId><Outcome>CANCELLED</Outcome></StoredUseResponse>"
                + "<DeleteProductResponse><RequestId>d_5</RequestId><Outcome>COMPLETE</Outcome></DeleteProductResponse>"
                + "<UpdatePassExpiryDateResponse><RequestId>d_6</RequestId><Outcome>COMPLETE</Outcome>"
                + "<ExpiryDateCurrent>2027-03-05</ExpiryDateCurrent><Identifier>SEASON</Identifier>"
                + "</UpdatePassExpiryDateResponse></DownloadStatusResponse>");

        DownloadStatusResponse download = message.getDownloadStatusResponses().get(0);
        assertEquals("633597011234567890", download.getId());
        assertEquals(CardType.ITSO, download.getCardType());
        assertEquals(2, download.getLoadProductResponses().size());
        // The singular getter gives the first of the two LoadProductResponse elements (d_1).
        LoadProductResponse load = download.getLoadProductResponse();
        assertEquals("d_1", load.getRequestId());
        assertEquals(ResponseMessage.RequestOutcome.COMPLETE, load.getOutcome());
        assertEquals(ResponseMessage.LastDownloadOutcome.SUCCESS, load.getLastDownloadOutcome());
        // No LastDownloadFailureReason element is given, and the reason reads as UNKNOWN instead
        // of null. A missing DateTime, by contrast, gives null.
        assertEquals(ResponseMessage.DownloadFailureReason.UNKNOWN, load.getLastDownloadFailureReason());
        // Formatting the parsed DateTime with CalendarUtils returns the exact text that was sent,
        // so parsing and formatting round-trip.
        assertEquals("2026-12-17T10:20:30", CalendarUtils.getRTDSFormattedDateWithTime(load.getDateTime()));
        assertEquals("SEASON", load.getProductId());
        // The ISAM id and sequence number are kept as text, so the leading zeros of "00012F"
        // survive.
        assertEquals("0A1B2C3D", load.getCreatingIsamId());
        assertEquals("00012F", load.getCreatingIsamSeqNum());
        assertEquals("app", load.getRequestOriginator());
        // An unknown download outcome reads as UNKNOWN instead of failing the message.
        assertEquals(ResponseMessage.LastDownloadOutcome.UNKNOWN, download.getLoadProductResponses().get(1).getLastDownloadOutcome());
        // A response with no DateTime has no date.
        assertNull(download.getLoadProductResponses().get(1).getDateTime());
        STRResponse str = download.getSTRResponse();
        assertEquals(ResponseMessage.LastDownloadOutcome.FAILURE, str.getLastDownloadOutcome());
        assertEquals(ResponseMessage.DownloadFailureReason.CARD_NOT_SUPPORTED, str.getLastDownloadFailureReason());
        assertEquals(ResponseMessage.RequestOutcome.CANCELLED, download.getStoredUseResponse().getOutcome());
        assertEquals("d_5", download.getDeleteProductResponses().get(0).getRequestId());
        UpdatePassExpiryDateResponse pass = download.getUpdatePassExpiryDateResponse();
        // The date-only ExpiryDateCurrent also round-trips through getRTDSFormattedDate.
        assertEquals("2027-03-05", CalendarUtils.getRTDSFormattedDate(pass.getExpiryDateCurrent()));
        assertEquals("SEASON", pass.getIdentifier());
    }

    @Test
    public void aStatusWithNoProductResponsesGivesEmptyLists() throws Exception {
        // This DownloadStatusResponse has a RequestId and no CardId. The PendingRequests element
        // has a CardId and no product responses.
        ResponseMessage message = read("<DownloadStatusResponse><RequestId>d_9</RequestId></DownloadStatusResponse>"
                + "<PendingRequests><CardId>633597011234567890</CardId><CardType>ITSO</CardType></PendingRequests>");

        DownloadStatusResponse download = message.getDownloadStatusResponses().get(0);
        // getId gives the RequestId text here, where the previous test got the CardId.
        assertEquals("d_9", download.getId());
        // Missing repeated responses give empty lists, and missing single responses give null.
        assertTrue(download.getLoadProductResponses().isEmpty());
        assertTrue(download.getDeleteProductResponses().isEmpty());
        assertNull(download.getSTRResponse());
        assertNull(download.getStoredUseResponse());
        assertNull(download.getUpdatePassExpiryDateResponse());
        // PendingRequests has the opposite shape: lists for STR, stored-use and pass-expiry
        // responses, and single values for load and delete responses.
        PendingRequests pending = message.getPendingRequests().get(0);
        assertEquals("633597011234567890", pending.getId());
        assertTrue(pending.getSTRResponses().isEmpty());
        assertTrue(pending.getStoredUseResponses().isEmpty());
        assertTrue(pending.getUpdatePassExpiryDateResponses().isEmpty());
        assertNull(pending.getLoadProductResponse());
        assertNull(pending.getDeleteProductResponse());
    }
}
