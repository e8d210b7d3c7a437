/*
 * Turns a message header and a list of requests into one XML document. generateXML builds a
 * RequestMessage from the sequence number, destination ISAM ID and requests, then writes it with a
 * shared Persister whose registry maps Param to ProductParamsConverter. Each request is written
 * under the element name given for its class in the list union. toString writes with a separate
 * plain Persister instead.
 */
package com.ixmeto.rtd.enabler.types.request;

import com.ixmeto.rtd.enabler.types.MessageHeader;

import java.io.Serializable;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementListUnion;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.convert.Registry;
import org.simpleframework.xml.convert.RegistryStrategy;
import org.simpleframework.xml.core.Persister;

/**
 * Message containing a list of requests
 * 
 */
@Root(name="RequestMessage")
@Namespace(reference="http://www.ixmeto.com/2011/10/rtds/thirdpartytoisas")
public class RequestMessage implements Serializable {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Built once in the static block and reused by every generateXML call.
	 */
	private static final Registry registry;
	private static final Serializer serializer;
	
	static {
		registry = new Registry();
		serializer = new Persister(new RegistryStrategy(registry));
	}
	
	@Element(name = "MessageHeader")
	private MessageHeader header;
	
	@ElementListUnion({
	    @ElementList(entry="LoadProduct", type=LoadProductRequest.class, inline=true),
	    @ElementList(entry="AddSTRValue", type=AddSTRRequest.class, inline=true),
	    @ElementList(entry="DeductSTRValue", type=DeductSTRRequest.class, inline=true),
	    @ElementList(entry="AddStoredUse", type=AddStoredUseRequest.class, inline=true),
	    @ElementList(entry="DeductStoredUse", type=DeductStoredUseRequest.class, inline=true),
	    @ElementList(entry="UpdatePassExpiryDate", type=UpdatePassExpiryDateRequest.class, inline=true),
	    @ElementList(entry="ValidateProduct", type=ValidateProductRequest.class, inline=true),
	    @ElementList(entry="Cancel", type=CancelRequest.class, inline=true),
	    @ElementList(entry="Status", type=QueryRequest.class, inline=true),
	    @ElementList(entry="DeleteProduct", type=DeleteProductRequest.class, inline=true),
	    @ElementList(entry= "ActivateStoredUse", type=ActivateStoredUseRequest.class, inline=true)
	})
	private List<Request> reqs;
	
	/**
	 * Arrays.asList wraps the passed array as a fixed-size list, so requests are written in the
	 * order given.
	 */
	protected RequestMessage(int seqNum, String destinationIsamId, Request ... reqs) {
		header = new MessageHeader(seqNum, destinationIsamId);	
		this.reqs = Arrays.asList(reqs);
	}
	
	/**
	 * Generates XML for a request, given sequence number and destination ISAM
	 * identifier
	 * @param seqNum sequence number
	 * @param destinationIsamId destination ISAM ID
	 * @param reqs requests to include in message
	 * @return XML string
	 */
	public static String generateXML(int seqNum, String destinationIsamId, Request ... reqs) {
		StringWriter writer = new StringWriter();
		try {
			// Binding before the write makes the serializer send each Param through
			// ProductParamsConverter, giving an element named by the parameter name with its value
			// as text.
			registry.bind(Param.class, ProductParamsConverter.class);
			
			serializer.write(new RequestMessage(seqNum, destinationIsamId, reqs), writer);
			return writer.toString();
		} catch (Exception e) {
			// Any serialization failure is rethrown unchecked with its cause, so no partial XML is
			// returned.
			throw new RuntimeException("Exception while generating XML for request", e);
		}
	}
	
	@Override
	public String toString() {
		StringWriter writer = new StringWriter();
		
		try {
		      // A new Persister without the registry strategy, so ProductParamsConverter is not
		      // used here.
		      Serializer serializer = new Persister();
		      serializer.write(this, writer);
		   } catch(Exception e){
			   // On failure the stack trace is printed and whatever the writer holds so far is
			   // returned.
			   e.printStackTrace();
		   }
		return writer.toString();
	   
	}
}
