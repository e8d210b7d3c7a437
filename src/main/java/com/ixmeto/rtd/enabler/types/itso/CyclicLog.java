/*
 * Parses raw cyclic log records into TransientTicketRecords, one list slot per input record in
 * input order, so slot indexes match the directory entry's record offset; blank or unparseable
 * records stay as null slots.
 */
package com.ixmeto.rtd.enabler.types.itso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * this class stores circular journey log records
 */
public class CyclicLog implements Product {

	private final LogDirEntry dirEntry;

	@Override
	public LogDirEntry getDirEntry() {
		return dirEntry;
	}

	public CyclicLog(LogDirEntry dirEntry, List<byte[]> records) {
		this.dirEntry = dirEntry;

		this.records = new ArrayList<TransientTicketRecord>(records.size());

		for (byte[] record : records) {
			TransientTicketRecord tmp;

			try {
				// non-empty record?
				int zeroCounter = 0;
				for (byte value : record) {
					if (value == 0) {
						zeroCounter++;
					} else {
						break;
					}
				}

				tmp = zeroCounter == record.length ? null
						: new TransientTicketRecord(dirEntry, record);
			} catch (IndexOutOfBoundsException ignore) {
				tmp = null;
			}

			this.records.add(tmp);
		}
	}

	public List<TransientTicketRecord> getTransientTicketRecords() {
		return Collections.unmodifiableList(records);
	}

	public TransientTicketRecord getCurrentRecord() {
		// the record offset points just past the most recently written record
		if (dirEntry.isNormalMode() && records.size() > 0) {
			// Adding the size wraps offset 0 to the last slot: with 4 records, offset 0 gives
			// (-1+4)%4 = 3 and offset 2 gives 1.
			return records.get((((dirEntry.getRecordOffset() - 1)
					+ records.size()) % records.size()));
		}

		return null;
	}

	private final List<TransientTicketRecord> records;

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("CyclicLog [dirEntry=");
		builder.append(dirEntry);
		if (records != null) {
			builder.append(", records=");
			builder.append(records);
		}
		builder.append("]");
		
		return builder.toString();
	}
}
