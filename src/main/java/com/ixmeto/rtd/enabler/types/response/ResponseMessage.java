package com.ixmeto.rtd.enabler.types.response;

import com.ixmeto.rtd.enabler.types.MessageHeader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementListUnion;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * Message the download server sends back: a header and the responses to the requests of a
 * RequestMessage, each kind under its own element name, in any order.
 */
@Root(name = "ResponseMessage")
@Namespace(reference = "http://www.ixmeto.com/2011/10/rtds/thirdpartytoisas")
public class ResponseMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The state of a request at the server, read by exact name.
	 */
	public enum RequestOutcome {
		/** Accepted and waiting to be carried out on the card. */
		PENDING,
		/** Carried out on the card. */
		COMPLETE,
		/** Cancelled before it was carried out. */
		CANCELLED,
		/** No request with that id is known. */
		REQUEST_ID_INVALID
	}

	/**
	 * The result of the last attempt to carry a request out on the card.
	 */
	public enum LastDownloadOutcome {
		SUCCESS,
		FAILURE,
		/** No attempt yet, or text that matches no constant. */
		UNKNOWN
	}

	/**
	 * Why the last attempt to carry a request out on the card failed.
	 */
	public enum DownloadFailureReason {
		CARD_BLOCKED,
		CARD_CORRUPT,
		CARD_EXPIRED,
		CARD_NOT_SUPPORTED,
		ISAM_ERROR,
		/** No reason given, or text that matches no constant. */
		UNKNOWN
	}

	/**
	 * The server's answer to a request that changes a card, or to a cancel.
	 */
	public enum UpdateOutcome {
		REQUEST_ACCEPTED_COMPLETE,
		REQUEST_ACCEPTED_IN_PROGRESS,
		REQUEST_DENIED_ISRN_INVALID,
		REQUEST_DENIED_PRODUCT_INVALID,
		REQUEST_DENIED_BLOCKED_ORIGINATOR,
		REQUEST_DENIED_UNKNOWN_ORIGINATOR,
		REQUEST_DENIED_VGXREF_REQUIRED,
		REQUEST_DENIED_XML_INVALID,
		REQUEST_DENIED_PRODUCT_UNSUITABLE_FOR_CM,
		REQUEST_DENIED_PRODUCT_UNKNOWN,
		REQUEST_DENIED_ALREADY_CARRIED_OUT,
		REQUEST_DENIED_REQUEST_ID_INVALID,
		REQUEST_DENIED_DUPLICATE_REQUEST_ID,
		/** Text that matches no constant. */
		UNKNOWN
	}

	@Element(name = "MessageHeader", required = false)
	private MessageHeader header;

	@ElementListUnion({
	    @ElementList(entry = "StatusResponse", type = StatusResponse.class, inline = true, required = false),
	    @ElementList(entry = "DownloadStatusResponse", type = DownloadStatusResponse.class, inline = true, required = false),
	    @ElementList(entry = "UpdateRequestResponse", type = UpdateRequestResponse.class, inline = true, required = false),
	    @ElementList(entry = "PendingRequests", type = PendingRequests.class, inline = true, required = false)
	})
	private List<Serializable> responses = new ArrayList<Serializable>();

	public MessageHeader getHeader() {
		return header;
	}

	public List<StatusResponse> getStatusResponses() {
		return responsesOf(StatusResponse.class);
	}

	public List<DownloadStatusResponse> getDownloadStatusResponses() {
		return responsesOf(DownloadStatusResponse.class);
	}

	public List<UpdateRequestResponse> getUpdateRequestResponses() {
		return responsesOf(UpdateRequestResponse.class);
	}

	public List<PendingRequests> getPendingRequests() {
		return responsesOf(PendingRequests.class);
	}

	/**
	 * The responses of one kind, in document order, as a read-only list.
	 */
	private <T> List<T> responsesOf(Class<T> kind) {
		List<T> found = new ArrayList<T>();
		for (Serializable response : responses) {
			if (kind.isInstance(response)) {
				found.add(kind.cast(response));
			}
		}
		return Collections.unmodifiableList(found);
	}
}
