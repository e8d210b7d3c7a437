/*
 * Stand-in for the RTD download server (the ISAS behind DOWNLOAD_URL), which cannot be had here.
 * A plain HTTP server on 127.0.0.1 that speaks the enabler's protocol:
 * - text/xml: a RequestMessage. Requests that change a card are checked and kept per card as
 *   PENDING; Cancel, and Status by request id or card id (REQUEST: state or pending requests,
 *   DOWNLOAD: download status) are answered from what it keeps, in a ResponseMessage.
 * - text/plain: the card session for the CardId (and RequestId) query parameters. It takes the
 *   card's shell from the START message, selects the ITSO application on the card with real APDUs
 *   (ISO 7816, else DESFire), reads the card's shell and checks it is that shell; then it marks the
 *   card's pending requests done and ends the session with COMPLETE (NO_TRANSACTION when nothing
 *   is pending, CARD_NOT_SUPPORTED when the card does not answer as the START message says).
 */
package com.ixmeto.isas;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class DownloadServer {

    private static final String NS = "http://www.ixmeto.com/2011/10/rtds/thirdpartytoisas";

    /** ISO 7816 SELECT of the ITSO application by its AID. */
    private static final String SELECT_ITSO = "00A404000BA0000002164954534F2D3100";

    /** Parameter EF tag of the storage EF's short file ID, which holds the shell in the ITSO DF. */
    private static final int STORAGE_EF_SFI_TAG = 0xC3;

    /** DESFire: select the ITSO application, then read its file 0F, the shell. */
    private static final String DESFIRE_SELECT = "905A0000031602A000";
    private static final String DESFIRE_READ_SHELL = "90BD0000070F0000000000000000";

    /** The answer element of each kind of request that changes a card. */
    private static final Map<String, String> RESPONSE_OF = new HashMap<String, String>();

    static {
        RESPONSE_OF.put("LoadProduct", "LoadProductResponse");
        RESPONSE_OF.put("DeleteProduct", "DeleteProductResponse");
        RESPONSE_OF.put("AddSTRValue", "STRResponse");
        RESPONSE_OF.put("DeductSTRValue", "STRResponse");
        RESPONSE_OF.put("AddStoredUse", "StoredUseResponse");
        RESPONSE_OF.put("DeductStoredUse", "StoredUseResponse");
        RESPONSE_OF.put("ActivateStoredUse", "StoredUseResponse");
        RESPONSE_OF.put("UpdatePassExpiryDate", "UpdatePassExpiryDateResponse");
    }

    /** A request as the server keeps it. */
    private static final class Kept {
        String requestId;
        String kind;
        String cardId;
        String productId;
        String identifier;
        String creatingIsamId;
        String creatingIsamSeqNum;
        String expiryDate;
        String state = "PENDING";
        String lastDownloadOutcome;
        String failureReason;
        String dateTime;
    }

    /** A card session in progress. */
    private static final class Session {
        String shell;
        List<Kept> todo;
        boolean desfire;
    }

    private final Map<String, Kept> requests = new LinkedHashMap<String, Kept>();
    private final Map<String, Session> sessions = new HashMap<String, Session>();
    private final HttpServer server;

    private DownloadServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/isas/download", this::handle);
        server.start();
    }

    public static DownloadServer start() throws IOException {
        return new DownloadServer();
    }

    /** The URL to give the enabler as DOWNLOAD_URL. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/isas/download";
    }

    public void stop() {
        server.stop(0);
    }

    /** The requests kept for a card, each as its kind, product id and product identifier. */
    public synchronized List<String> requestsFor(String cardId) {
        List<String> found = new ArrayList<String>();
        for (Kept kept : requests.values()) {
            if (kept.cardId.equals(cardId)) {
                found.add(kept.kind + " " + kept.productId + " " + kept.identifier);
            }
        }
        return found;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String reply;
        try {
            synchronized (this) {
                if (type != null && type.startsWith("text/plain")) {
                    reply = session(query(exchange, "CardId"), query(exchange, "RequestId"), body.trim());
                } else {
                    reply = message(body);
                }
            }
        } catch (Exception e) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type != null && type.startsWith("text/plain")
                ? "text/plain" : "text/xml");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String query(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- RequestMessage

    private String message(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element root = factory.newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        if (!"RequestMessage".equals(root.getLocalName()) || !NS.equals(root.getNamespaceURI())) {
            throw new IllegalArgumentException("Not a RequestMessage");
        }
        StringBuilder out = new StringBuilder("<ResponseMessage xmlns=\"" + NS + "\">");
        for (Element request : children(root)) {
            String kind = request.getLocalName();
            if (kind.equals("MessageHeader")) {
                out.append("<MessageHeader><SeqNum>").append(esc(text(request, "SeqNum")))
                        .append("</SeqNum></MessageHeader>");
            } else if (RESPONSE_OF.containsKey(kind)) {
                update(out, keep(request), text(request, "RequestId"), null);
            } else if (kind.equals("Cancel")) {
                for (Element id : children(request)) {
                    update(out, cancel(id.getTextContent()), id.getTextContent(), null);
                }
            } else if (kind.equals("Status")) {
                status(out, request);
            } else {
                update(out, "REQUEST_DENIED_XML_INVALID", text(request, "RequestId"), "Unsupported request " + kind);
            }
        }
        return out.append("</ResponseMessage>").toString();
    }

    /** Keeps a request that changes a card, or says why not. */
    private String keep(Element request) {
        Kept kept = new Kept();
        kept.kind = request.getLocalName();
        kept.requestId = text(request, "RequestId");
        kept.cardId = text(request, "CardId");
        kept.creatingIsamId = text(request, "CreatingIsamId");
        kept.creatingIsamSeqNum = text(request, "CreatingIsamSeqNum");
        kept.expiryDate = text(request, "ExpiryDate");
        for (Element child : children(request)) {
            if (child.hasAttribute("productId")) {
                kept.productId = child.getAttribute("productId");
                kept.identifier = text(child, "Identifier");
            }
        }
        if (kept.requestId == null || kept.requestId.isEmpty()) {
            return "REQUEST_DENIED_XML_INVALID";
        }
        if (requests.containsKey(kept.requestId)) {
            return "REQUEST_DENIED_DUPLICATE_REQUEST_ID";
        }
        if (kept.cardId == null || !kept.cardId.matches("\\d{18}") || !"ITSO".equals(text(request, "CardType"))) {
            return "REQUEST_DENIED_ISRN_INVALID";
        }
        boolean specific = kept.kind.equals("DeleteProduct") || kept.kind.equals("UpdatePassExpiryDate");
        if (specific ? kept.creatingIsamId == null || kept.creatingIsamSeqNum == null : kept.productId == null) {
            return "REQUEST_DENIED_PRODUCT_INVALID";
        }
        requests.put(kept.requestId, kept);
        return "REQUEST_ACCEPTED_IN_PROGRESS";
    }

    private String cancel(String requestId) {
        Kept kept = requests.get(requestId);
        if (kept == null) {
            return "REQUEST_DENIED_REQUEST_ID_INVALID";
        }
        if (!kept.state.equals("PENDING")) {
            return kept.state.equals("COMPLETE") ? "REQUEST_DENIED_ALREADY_CARRIED_OUT" : "REQUEST_DENIED_REQUEST_ID_INVALID";
        }
        kept.state = "CANCELLED";
        return "REQUEST_ACCEPTED_COMPLETE";
    }

    private static void update(StringBuilder out, String outcome, String requestId, String reason) {
        out.append("<UpdateRequestResponse>");
        if (requestId != null) {
            out.append("<RequestId>").append(esc(requestId)).append("</RequestId>");
        }
        out.append("<Outcome>").append(outcome).append("</Outcome>");
        if (reason != null) {
            out.append("<FailureReason>").append(esc(reason)).append("</FailureReason>");
        }
        out.append("</UpdateRequestResponse>");
    }

    private void status(StringBuilder out, Element status) {
        String requestId = text(status, "RequestId");
        String cardId = text(status, "CardId");
        boolean download = "DOWNLOAD".equals(status.getAttribute("mode"));
        List<Kept> found = new ArrayList<Kept>();
        for (Kept kept : requests.values()) {
            if (requestId != null ? kept.requestId.equals(requestId)
                    : kept.cardId.equals(cardId) && (download || kept.state.equals("PENDING"))) {
                found.add(kept);
            }
        }
        if (!download && requestId != null) {
            out.append("<StatusResponse><RequestId>").append(esc(requestId)).append("</RequestId><Outcome>")
                    .append(found.isEmpty() ? "REQUEST_ID_INVALID" : found.get(0).state)
                    .append("</Outcome></StatusResponse>");
            return;
        }
        String root = download ? "DownloadStatusResponse" : "PendingRequests";
        out.append('<').append(root).append('>');
        if (requestId != null) {
            out.append("<RequestId>").append(esc(requestId)).append("</RequestId>");
        } else {
            out.append("<CardId>").append(esc(cardId)).append("</CardId><CardType>ITSO</CardType>");
        }
        for (Kept kept : found) {
            response(out, kept);
        }
        out.append("</").append(root).append('>');
    }

    private static void response(StringBuilder out, Kept kept) {
        String name = RESPONSE_OF.get(kept.kind);
        out.append('<').append(name).append('>');
        out.append("<RequestId>").append(esc(kept.requestId)).append("</RequestId>");
        out.append("<Outcome>").append(kept.state).append("</Outcome>");
        element(out, "LastDownloadOutcome", kept.lastDownloadOutcome);
        element(out, "LastDownloadFailureReason", kept.failureReason);
        element(out, "DateTime", kept.dateTime);
        element(out, "ProductId", kept.productId);
        element(out, "CreatingIsamId", kept.creatingIsamId);
        element(out, "CreatingIsamSeqNum", kept.creatingIsamSeqNum);
        if (name.equals("UpdatePassExpiryDateResponse")) {
            element(out, "ExpiryDateCurrent", kept.expiryDate);
            element(out, "Identifier", kept.creatingIsamId + kept.creatingIsamSeqNum);
        }
        out.append("</").append(name).append('>');
    }

    // ---------------------------------------------------------------- card session

    private String session(String cardId, String requestId, String message) {
        String[] fields = message.split(",");
        if (fields[0].equals("START")) {
            Session session = new Session();
            session.shell = fields.length > 5 ? fields[5].toUpperCase() : "";
            String isrn = isrn(session.shell);
            session.todo = new ArrayList<Kept>();
            for (Kept kept : requests.values()) {
                if (kept.state.equals("PENDING") && kept.cardId.equals(isrn)
                        && (requestId == null || kept.requestId.equals(requestId))) {
                    session.todo.add(kept);
                }
            }
            if (session.todo.isEmpty()) {
                return "END,NO_TRANSACTION";
            }
            sessions.put(cardId, session);
            // An ISO 7816 card's START message carries its parameter EF after the shell.
            int sfi = storageSfi(fields.length > 6 ? fields[6] : "");
            return "APDU," + SELECT_ITSO + String.format(",00B0%02X0000", 0x80 | sfi);
        }
        Session session = sessions.get(cardId);
        if (session == null || !fields[0].equals("RESP")) {
            return "END,UNSPECIFIED";
        }
        if (!session.desfire && !fields[1].endsWith("9000")) {
            // Not an ISO 7816 ITSO application: try the DESFire one.
            session.desfire = true;
            return "APDU," + DESFIRE_SELECT + "," + DESFIRE_READ_SHELL;
        }
        sessions.remove(cardId);
        String returned = fields.length > 2 && (session.desfire ? fields[1].equals("9100") : fields[1].endsWith("9000"))
                ? fields[2] : "";
        // The session's result rests only on whether the shell read back contains the START
        // message's shell. No command sent in the session loads, deletes or changes a product or
        // value. Requests are therefore marked COMPLETE without the card being written, whereas
        // the download server this imitates exists to carry each request out on the card.
        boolean same = session.shell.length() > 0 && returned.contains(session.shell);
        String now = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
        for (Kept kept : session.todo) {
            kept.dateTime = now;
            kept.lastDownloadOutcome = same ? "SUCCESS" : "FAILURE";
            kept.failureReason = same ? null : "CARD_NOT_SUPPORTED";
            if (same) {
                kept.state = "COMPLETE";
            }
        }
        return same ? "END,COMPLETE" : "END,CARD_NOT_SUPPORTED";
    }

    /** The storage EF's short file ID from a parameter EF (simple TLVs), 1 when not given. */
    private static int storageSfi(String paramEF) {
        try {
            for (int i = 0; i + 6 <= paramEF.length(); ) {
                int tag = Integer.parseInt(paramEF.substring(i, i + 2), 16);
                int length = Integer.parseInt(paramEF.substring(i + 2, i + 4), 16);
                if (tag == STORAGE_EF_SFI_TAG && length == 1) {
                    return Integer.parseInt(paramEF.substring(i + 4, i + 6), 16) & 0x1F;
                }
                i += 4 + 2 * length;
            }
        } catch (NumberFormatException e) {
            // not a parameter EF
        }
        return 1;
    }

    /** The 18 ISRN digits: the BCD nibbles of shell bytes 2 to 10. */
    private static String isrn(String shellHex) {
        return shellHex.length() >= 22 ? shellHex.substring(4, 22) : "";
    }

    // ---------------------------------------------------------------- XML helpers

    private static List<Element> children(Element parent) {
        List<Element> children = new ArrayList<Element>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                children.add((Element) node);
            }
        }
        return children;
    }

    private static String text(Element parent, String localName) {
        for (Element child : children(parent)) {
            if (localName.equals(child.getLocalName())) {
                return child.getTextContent().trim();
            }
        }
        return null;
    }

    private static void element(StringBuilder out, String name, String value) {
        if (value != null) {
            out.append('<').append(name).append('>').append(esc(value)).append("</").append(name).append('>');
        }
    }

    private static String esc(String value) {
        return value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
