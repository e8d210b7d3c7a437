package com.ixmeto.rtd.enabler.types;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Header of a request or response message: the message's sequence number and, where the message is
 * meant for one ISAM, that ISAM's id.
 * e.g. <MessageHeader><SeqNum>{n}</SeqNum><DestinationIsamId>{hex}</DestinationIsamId></MessageHeader>
 */
@Root(name = "MessageHeader")
public class MessageHeader implements Serializable {

	private static final long serialVersionUID = 1L;

	@Element(name = "SeqNum")
	private int seqNum;

	@Element(name = "DestinationIsamId", required = false)
	private String destinationIsamId;

	/**
	 * Used when a header is read from XML.
	 */
	MessageHeader() {
	}

	public MessageHeader(int seqNum, String destinationIsamId) {
		this.seqNum = seqNum;
		this.destinationIsamId = destinationIsamId;
	}

	public int getSeqNum() {
		return seqNum;
	}

	public String getDestinationIsamId() {
		return destinationIsamId;
	}
}
