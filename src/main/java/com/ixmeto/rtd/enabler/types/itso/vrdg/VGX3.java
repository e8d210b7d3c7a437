package com.ixmeto.rtd.enabler.types.itso.vrdg;

import com.ixmeto.rtd.enabler.common.ByteUtils;
import com.ixmeto.rtd.enabler.common.CalendarUtils;
import com.ixmeto.rtd.enabler.types.itso.ITSOCodeResolver;
import com.ixmeto.rtd.enabler.types.itso.LOC1;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * This class represents the VRDG header extension required for IPEs of type 24.
 */
public class VGX3 extends VGX implements Serializable {

	/**
	 * {@link CalendarUtils#byteArrayToDTS(byte[], int)}
	 */
	private Calendar dtsLastValidation = null;

	private LOC1 locLastValidation = null;

	/**
	 * RTD Server Booking Reference (8 bytes, trailing padding trimmed).
	 */
	private String bookingRef = null;

	/**
	 * Passenger Reservation Details
	 */
	private Reservation[] reservations = null;

	/**
	 * Parses the type 3 extension from offset. numReservations comes from the caller, and zero
	 * gives an empty array. A buffer too short for any field throws IndexOutOfBoundsException.
	 */
	protected VGX3(int numReservations, int offset, byte[] buffer) 
			throws IndexOutOfBoundsException {
		super(offset, buffer);
		// Parsing resumes after the bytes counted in consumed by the base constructor. consumed is
		// later overwritten with the full length of this extension, which VRDG uses to step past
		// it.
		int index = offset + consumed;
		
		dtsLastValidation = CalendarUtils.byteArrayToDTS(buffer, index);
		// The date-time stamp takes 3 bytes.
		index += 3;
		
		locLastValidation = new LOC1(index, buffer);
		// LOC1 is variable length, so the step comes from the parsed value rather than a constant.
		index += locLastValidation.getFullLOC1().length;
		
		// The 8 bytes are decoded with the platform default charset. trim drops leading and
		// trailing characters up to and including space.
		bookingRef = new String(buffer, index, 8).trim();
		index += 8;
		
		List<Reservation> reservations_ = new ArrayList<Reservation>();
		Reservation reservation = null;
		for(int i = 0; i < numReservations; i++) {
			reservation = new Reservation(index, buffer);
			reservations_.add(reservation);
			index += reservation.length();
		}
		// The array is sized exactly to the count and is never null after construction, which
		// getReservations relies on when cloning.
		this.reservations = reservations_.toArray(new Reservation[reservations_.size()]);
		
		// Total number of bytes read for this extension
		consumed = index - offset;
	}

	/**
	 * @return the date and time of the last validation
	 */
	public Calendar getDtsLastValidation() {
		return dtsLastValidation;
	}

	/**
	 * @see com.ixmeto.rtd.enabler.types.itso.LOC1
	 */
	public LOC1 getLocLastValidation() {
		return locLastValidation;
	}

	/**
	 * @return the RTD Server Booking Reference
	 */
	public String getBookingRef() {
		return bookingRef;
	}

	/**
	 * @return a copy of the Passenger Reservation Details
	 */
	public Reservation[] getReservations() {
		// The copy is shallow: callers cannot change this array, but they share the Reservation
		// objects.
		return reservations.clone();
	}

	@Override
	public String toString() {
		return "VGX3 [" + super.toString()
				+ "dtsLastValidation=" + CalendarUtils.getRTDSFormattedDateWithTime(dtsLastValidation) + ", "
				+ "locLastValidation=" + locLastValidation + ", "
				+ "bookingRef=" + bookingRef + ", "
				+ "reservations=" + Arrays.toString(reservations) + "]";
	}

	/**
	 * A reservation is 20 fixed bytes plus two variable LOC1 fields. If each LOC1 took n bytes,
	 * length() would be 20 + 2n, which the caller uses to reach the next record.
	 */
	public static class Reservation implements Serializable {

		/**
		 * {@link CalendarUtils#byteArrayToDTS(byte[], int)}
		 */
		private final Calendar dtsLegDeparture;

		/**
		 * Leg Service identifier
		 */
		private final String legServiceID;

		/**
		 * @see com.ixmeto.rtd.enabler.types.itso.LOC1
		 */
		private final LOC1 legOrigin;

		/**
		 * @see com.ixmeto.rtd.enabler.types.itso.LOC1
		 */
		private final LOC1 legDestination;

		/**
		 * Car Indicator: car number or car designator.
		 */
		private final String coach;

		private final String seatNum;

		/**
		 * Accommodation type/class
		 */
		private final String accomAttribute;

		private final ITSOCodeResolver.SeatPositionCode seatDirection;

		private final ITSOCodeResolver.BerthPosition berthPosition;

		private final byte reservationType;

		private final boolean cabinShared;

		private final int length;

		/**
		 * Fields are read back to back from offset with no padding or alignment.
		 */
		protected Reservation(int offset, byte[] buffer) throws IndexOutOfBoundsException {
			super();
			dtsLegDeparture = CalendarUtils.byteArrayToDTS(buffer, offset);
			
			int index = offset + 3;
			// Unlike bookingRef, the fixed-width text fields are not trimmed, so any padding stays
			// in the value.
			legServiceID = new String(buffer, index, 6);
			index += 6;
			
			legOrigin = new LOC1(index, buffer);
			index += legOrigin.getFullLOC1().length;
			
			legDestination = new LOC1(index, buffer);
			index += legDestination.getFullLOC1().length;
			
			coach = new String(buffer, index, 2);
			index += 2;
			
			seatNum = new String(buffer, index, 3);
			index += 3;
			
			accomAttribute = new String(buffer, index, 4);
			index += 4;
			
			// Bits 7..6: seat direction, bits 5..4: berth position, bits 3..0: reservation type
			seatDirection = ITSOCodeResolver.SeatPositionCode.values()[(buffer[index] & 0xC0) >>> 6];
			berthPosition = ITSOCodeResolver.BerthPosition.values()[(buffer[index] & 0x30) >>> 4];
			reservationType = (byte) (buffer[index] & 0x0F);
			index++;
			
			// Only one bit of this byte is used, but the whole byte is consumed.
			cabinShared = ByteUtils.isBitSet(buffer[index], 7);
			index++;
			
			length = index - offset;
		}

		/**
		 * @return the dtsLegDeparture
		 */
		public Calendar getDtsLegDeparture() {
			return dtsLegDeparture;
		}

		/**
		 * @return the legServiceID
		 */
		public String getLegServiceID() {
			return legServiceID;
		}

		/**
		 * @return the legOrigin
		 */
		public LOC1 getLegOrigin() {
			return legOrigin;
		}

		/**
		 * @return the legDestination
		 */
		public LOC1 getLegDestination() {
			return legDestination;
		}

		/**
		 * @return the coach
		 */
		public String getCoach() {
			return coach;
		}

		/**
		 * @return the seatNum
		 */
		public String getSeatNum() {
			return seatNum;
		}

		/**
		 * @return the accomAttribute
		 */
		public String getAccomAttribute() {
			return accomAttribute;
		}

		/**
		 * @return the seatDirection
		 */
		public ITSOCodeResolver.SeatPositionCode getSeatDirection() {
			return seatDirection;
		}

		/**
		 * @return the berthPosition
		 */
		public ITSOCodeResolver.BerthPosition getBerthPosition() {
			return berthPosition;
		}

		/**
		 * @return the reservationType
		 */
		public byte getReservationType() {
			return reservationType;
		}

		/**
		 * @return the cabinShared
		 */
		public boolean isCabinShared() {
			return cabinShared;
		}

		/**
		 * @return the number of bytes read for this reservation
		 */
		protected final int length() {
			return length;
		}

		@Override
		public String toString() {
			return "Reservation ["
					+ "dtsLegDeparture=" + CalendarUtils.getRTDSFormattedDateWithTime(dtsLegDeparture) + ", "
					+ "legServiceID=" + legServiceID + ", "
					+ "legOrigin=" + legOrigin + ", "
					+ "legDestination=" + legDestination + ", "
					+ "coach=" + coach + ", "
					+ "seatNum=" + seatNum + ", "
					+ "accomAttribute=" + accomAttribute + ", "
					+ "seatDirection=" + seatDirection + ", "
					+ "berthPosition=" + berthPosition + ", "
					+ "reservationType=" + reservationType + ", "
					+ "cabinShared=" + cabinShared + "]";
		}
	}

}
