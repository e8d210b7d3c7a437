package com.ixmeto.rtd.enabler;

import com.ixmeto.rtd.enabler.callback.ITransactionControllerCallback;
import com.ixmeto.rtd.enabler.common.ByteUtils;
import com.ixmeto.rtd.enabler.common.HttpUtils;
import com.ixmeto.rtd.enabler.common.OtherUtils;
import com.ixmeto.rtd.enabler.types.Outcome;
import com.ixmeto.rtd.enabler.types.RTDEException;
import com.ixmeto.rtd.enabler.types.card.APDUResponse;
import com.ixmeto.rtd.enabler.types.request.CancelRequest;
import com.ixmeto.rtd.enabler.types.request.ModifyRequest;
import com.ixmeto.rtd.enabler.types.request.QueryRequest;
import com.ixmeto.rtd.enabler.types.request.Request;
import com.ixmeto.rtd.enabler.types.request.RequestHelper;
import com.ixmeto.rtd.enabler.types.request.RequestMessage;
import com.ixmeto.rtd.enabler.types.response.ResponseMessage;
import com.ixmeto.rtd.enabler.types.response.UpdateRequestResponse;

import java.io.IOException;
import java.util.List;
import java.util.logging.Logger;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The transaction engine. It sends each request to the download server as a RequestMessage
 * (text/xml), reads the ResponseMessage, and where the request is to be carried out now runs the
 * card session that the server drives on the detected card (text/plain):
 * <ul>
 * <li>the first message is the card's start message, the later ones "RESP" followed by each
 * answer of the card (data and status word, hex), comma separated;</li>
 * <li>the server answers "APDU" followed by the APDUs to send to the card (hex), comma separated,
 * or "END," and the session's end status, one of {@link SessionStatus}.</li>
 * </ul>
 * Session messages go to DOWNLOAD_URL with the query parameters CardId and, for one request,
 * RequestId. No method lets an unchecked exception out: every failure becomes an Outcome.
 */
final class TransactionEngine {

    /**
     * The end status of a card session, as the server names it.
     */
    enum SessionStatus {
        CARD_BLOCKED,
        CARD_CORRUPT,
        CARD_EXPIRED,
        CARD_NOT_SUPPORTED,
        COMPLETE,
        ISAM_ALLOCATION_ERROR,
        ISAM_ERROR,
        NOT_ALL_REQUESTS_PERFORMED,
        NO_TRANSACTION,
        REPRESENT,
        REQUEST_DETAILS_REQUIRED,
        UNSPECIFIED
    }

    private static final Logger logger = Logger.getLogger(TransactionEngine.class.getName());

    private static final MediaType TEXT_XML = MediaType.get(HttpUtils.CONTENT_TYPE_TEXT_XML);

    private static final MediaType TEXT_PLAIN = MediaType.get(HttpUtils.CONTENT_TYPE_TEXT_PLAIN);

    /** The accept value of the start message. */
    private static final int START_ACCEPT = 1;

    private final Serializer serializer = new Persister();

    /** Sequence number of the last message sent. */
    private int seqNum = 0;

    /**
     * Sends a request that changes a card; with DOWNLOAD_SPECIFIC a request the server accepts is
     * carried out at once on the detected card.
     */
    Outcome modify(DownloadMode mode, ITransactionControllerCallback callback, ModifyRequest request) {
        try {
            Outcome invalid = request.validate();
            if (invalid != null) {
                return invalid;
            }
            request.setRequestId(RequestHelper.generateRequestId());
            UpdateRequestResponse response = update(request);

            if (SwitchMaps.updateOutcomeMap[response.getOutcome().ordinal()] == 2) {
                switch (SwitchMaps.downloadModeMap[mode.ordinal()]) {
                    case 1:
                        return new Outcome(Outcome.State.REQUEST, Outcome.Code.PENDING);
                    case 2:
                        return download(request.getCardId(), request.getRequestId());
                }
            }
            return toOutcome(response);
        } catch (RTDEException e) {
            return e.getOutcome();
        } catch (RuntimeException e) {
            return unexpected(e);
        }
    }

    /**
     * Carries out on the detected card the requests the server holds for it.
     *
     * @param pendingKey the id of the one pending request to carry out; null for all of them
     * @param token the card's serial number; null for the detected card's own
     */
    Outcome performPendingRequests(ITransactionControllerCallback callback, String pendingKey, String token) {
        try {
            return download(token, pendingKey);
        } catch (RTDEException e) {
            return e.getOutcome();
        } catch (RuntimeException e) {
            return unexpected(e);
        }
    }

    ResponseMessage queryStatus(String id, QueryMode mode, ITransactionControllerCallback callback) throws RTDEException {
        try {
            QueryRequest request = new QueryRequest(mode, id);
            Outcome invalid = request.validate();
            if (invalid != null) {
                throw new RTDEException(invalid, invalid.getDescription());
            }
            return send(request);
        } catch (RuntimeException e) {
            throw new RTDEException(unexpected(e), "Status query failed", e);
        }
    }

    Outcome cancelRequest(ITransactionControllerCallback callback, String requestId) {
        try {
            CancelRequest request = new CancelRequest(requestId);
            Outcome invalid = request.validate();
            if (invalid != null) {
                return invalid;
            }
            return toOutcome(update(request));
        } catch (RTDEException e) {
            return e.getOutcome();
        } catch (RuntimeException e) {
            return unexpected(e);
        }
    }

    private Outcome unexpected(RuntimeException e) {
        logger.severe(OtherUtils.getStackTrace(e));
        return new Outcome(Outcome.State.REQUEST, Outcome.Code.ERROR_RTD_UNSPECIFIED, e.toString());
    }

    /**
     * @return the server's answer to a request that changes a card, or to a cancel
     */
    private UpdateRequestResponse update(Request request) throws RTDEException {
        List<UpdateRequestResponse> responses = send(request).getUpdateRequestResponses();
        if (responses.isEmpty()) {
            throw new RTDEException(new Outcome(Outcome.State.REQUEST, Outcome.Code.ERROR_RTD_SERVER),
                    "No UpdateRequestResponse");
        }
        return responses.get(0);
    }

    private Outcome toOutcome(UpdateRequestResponse response) {
        Outcome.Code code;
        switch (SwitchMaps.updateOutcomeMap[response.getOutcome().ordinal()]) {
            case 1: code = Outcome.Code.SUCCESS; break;
            case 2: code = Outcome.Code.PENDING; break;
            case 3: code = Outcome.Code.DENIED_ISRN_INVALID; break;
            case 4: code = Outcome.Code.DENIED_PRODUCT_INVALID; break;
            case 5: code = Outcome.Code.DENIED_BLOCKED_ORIGINATOR; break;
            case 6: code = Outcome.Code.DENIED_UNKNOWN_ORIGINATOR; break;
            case 7: code = Outcome.Code.DENIED_VGXREF_REQUIRED; break;
            case 8: code = Outcome.Code.DENIED_XML_INVALID; break;
            case 9: code = Outcome.Code.DENIED_PRODUCT_UNSUITABLE_FOR_CM; break;
            case 10: code = Outcome.Code.DENIED_PRODUCT_UNKNOWN; break;
            case 11: code = Outcome.Code.DENIED_ALREADY_CARRIED_OUT; break;
            case 12: code = Outcome.Code.DENIED_REQUEST_ID_INVALID; break;
            case 13: code = Outcome.Code.DENIED_DUPLICATE_REQUEST_ID; break;
            default: code = Outcome.Code.ERROR_RTD_SERVER; break;
        }
        return new Outcome(Outcome.State.REQUEST, code, response.getFailureReason());
    }

    private Outcome toOutcome(SessionStatus status) {
        Outcome.Code code;
        switch (SwitchMaps.sessionStatusMap[status.ordinal()]) {
            case 1: code = Outcome.Code.ERROR_RTD_CARD_BLOCKED; break;
            case 2: code = Outcome.Code.ERROR_RTD_CARD_CORRUPT; break;
            case 3: code = Outcome.Code.ERROR_RTD_CARD_EXPIRED; break;
            case 4: code = Outcome.Code.ERROR_RTD_CARD_NOT_SUPPORTED; break;
            case 5: code = Outcome.Code.SUCCESS; break;
            case 6: code = Outcome.Code.ERROR_RTD_ISAM_ALLOCATION; break;
            case 7: code = Outcome.Code.ERROR_RTD_ISAM; break;
            case 8: code = Outcome.Code.ERROR_RTD_NOT_ALL_REQUESTS_PERFORMED; break;
            case 9: code = Outcome.Code.NO_TRANSACTION; break;
            case 10: code = Outcome.Code.ERROR_RTD_REPRESENT; break;
            case 11: code = Outcome.Code.ERROR_RTD_REQUEST_DETAILS_REQUIRED; break;
            default: code = Outcome.Code.ERROR_RTD_UNSPECIFIED; break;
        }
        return new Outcome(Outcome.State.DOWNLOAD, code);
    }

    /**
     * Sends one request in a RequestMessage and reads the server's ResponseMessage.
     */
    private ResponseMessage send(Request request) throws RTDEException {
        String xml = RequestMessage.generateXML(++seqNum, null, request);
        String reply = post(downloadUrl(), TEXT_XML, xml, Outcome.State.REQUEST);
        try {
            return serializer.read(ResponseMessage.class, reply);
        } catch (Exception e) {
            throw new RTDEException(new Outcome(Outcome.State.REQUEST, Outcome.Code.ERROR_RTD_SERVER),
                    "Unreadable response message", e);
        }
    }

    /**
     * Runs the card session the server drives on the detected card, then marks the card to be
     * read again.
     *
     * @param cardId the card the session is for; null for the detected card's own id
     * @param requestId the one request to carry out; null for all the server holds for the card
     */
    private Outcome download(String cardId, String requestId) throws RTDEException {
        CardReaderBase card = CardDetector.getInstance().getDetected();
        if (card == null) {
            return new Outcome(Outcome.State.DOWNLOAD, Outcome.Code.ERROR_CM_NOT_PRESENT, "No card detected");
        }
        try {
            String message = card.generateStartMessage(START_ACCEPT);

            HttpUrl.Builder url = downloadUrl().newBuilder()
                    .addQueryParameter("CardId", cardId != null ? cardId : card.getRTDId());
            if (requestId != null) {
                url.addQueryParameter("RequestId", requestId);
            }
            String reply = post(url.build(), TEXT_PLAIN, message, Outcome.State.DOWNLOAD);

            while (reply.startsWith("APDU,")) {
                APDUResponse[] answers = card.sendAPDUs(reply.substring("APDU,".length()).split(","));
                StringBuilder next = new StringBuilder("RESP");
                for (APDUResponse answer : answers) {
                    next.append(',').append(ByteUtils.byteArrayToString(answer.bytes)).append(answer.swBytes);
                }
                reply = post(url.build(), TEXT_PLAIN, next.toString(), Outcome.State.DOWNLOAD);
            }

            SessionStatus status = SessionStatus.UNSPECIFIED;
            if (reply.startsWith("END,")) {
                try {
                    status = SessionStatus.valueOf(reply.substring("END,".length()).trim());
                } catch (IllegalArgumentException e) {
                    logger.warning("Unknown session status: " + reply);
                }
            }
            return toOutcome(status);
        } finally {
            card.invalidate();
        }
    }

    private HttpUrl downloadUrl() throws RTDEException {
        String value = ConfigManager.getInstance().getValue(ConfigManager.ConfigKey.DOWNLOAD_URL);
        HttpUrl url = value == null ? null : HttpUrl.parse(value);
        if (url == null) {
            throw new RTDEException(new Outcome(Outcome.State.REQUEST, Outcome.Code.ERROR_RTD_NETWORK),
                    "No valid DOWNLOAD_URL: " + value);
        }
        return url;
    }

    private String post(HttpUrl url, MediaType type, String body, Outcome.State state) throws RTDEException {
        ConfigManager config = ConfigManager.getInstance();
        if (!config.hasConnection()) {
            throw new RTDEException(new Outcome(state, Outcome.Code.ERROR_RTD_NETWORK), "No network connection");
        }
        okhttp3.Request request = new okhttp3.Request.Builder()
                .url(url)
                .post(RequestBody.create(body, type))
                .build();
        try (Response response = config.getHttpClient().newCall(request).execute()) {
            HttpUtils.checkValidAndThrow(response);
            return response.body().string();
        } catch (IOException e) {
            throw new RTDEException(new Outcome(state, Outcome.Code.ERROR_RTD_NETWORK),
                    "Exchange with the download server failed", e);
        }
    }
}
