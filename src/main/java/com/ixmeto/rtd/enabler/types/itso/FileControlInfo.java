/*
 * Parses a TLV-encoded file control information response by descending from tag 0x6F into nested
 * 0xA5 records, then building the shell from a 0xC0 child and the parameter EF from a 0xE0 child.
 * Either field stays null when its tag never appears.
 */
package com.ixmeto.rtd.enabler.types.itso;

import com.ixmeto.rtd.enabler.common.tlv.DataParser;
import com.ixmeto.rtd.enabler.common.tlv.TlvRecord;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

public class FileControlInfo implements Serializable {
	private ITSOShell shell;
	private ParameterEF parameterEF;

	/**
	 * Tags other than 0x6F are ignored at this level, and a repeated tag is parsed again, so the
	 * last matching record wins.
	 */
	public FileControlInfo(List<TlvRecord> tlv) {
		for (TlvRecord data : tlv) {
			switch (data.getTag()) {
				// proprietary
				case 0x6F :
					parseProprietary(data.asBlocks());
					break;
			}
		}
	}

	public FileControlInfo(byte[] apdu, int offset) {
		// Delegates to the list constructor after parsing TLV records from the given offset.
		this(new DataParser().parse(apdu, offset));
	}

	private void parseProprietary(List<TlvRecord> propietaryData) {
		for (Iterator<TlvRecord> iterator = propietaryData.iterator(); iterator.hasNext();) {
			TlvRecord data = iterator.next();
			switch (data.getTag()) {
				// FCI
				case (byte) 0xA5 :
					parseFciEntries(data.asBlocks());
					break;
			}
		}
	}

	private void parseFciEntries(List<TlvRecord> fciData) {
		for (TlvRecord data : fciData) {
			switch (data.getTag()) {
				// security environment tag
				case (byte) 0xC0 :
					// Shell parsing starts at offset 0 of this record's value bytes.
					shell = new ITSOShell(data.getData(), 0);
					break;

				// lower EF
				case (byte) 0xE0 :
					parameterEF = new ParameterEF(data.getData(), data.asBlocks());
					break;
			}
		}
	}

	public ITSOShell getITSOShell() {
		return shell;
	}

	/**
	 * @return the paramEF
	 */
	public ParameterEF getParameterEF() {
		return parameterEF;
	}

	@Override
	public String toString() {
		StringBuilder message = new StringBuilder();

		message.append("FileControlInfo [");
		if (shell != null) {
			message.append("shell=").append(shell).append(", ");
		}
		if (parameterEF != null) {
			message.append("paramEF=").append(parameterEF);
		}

		return message.append("]").toString();
	}
}
