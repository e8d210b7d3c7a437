/*
 * Holds one monetary value with its method of payment, optional sales tax and optional currency
 * code, built from raw byte and integer values. Each constructor turns the payment byte into a
 * PaymentMeansCode by its position in the enum's declaration order, and any field a shorter
 * constructor leaves out keeps Java's default of 0.
 */
package com.ixmeto.rtd.enabler.types.itso;

import java.io.Serializable;

public class Amount implements Serializable{

	private final ITSOCodeResolver.PaymentMeansCode methodOfPayment;

	private short salesTax;

	private byte currencyCode;

	private final int amount;

	public Amount(byte methodOfPayment, short salesTax, byte currencyCode,
			int amount) {
		
		// A negative byte, or one not below the number of enum constants, throws
		// ArrayIndexOutOfBoundsException; for example, (byte) 0x80 indexes -128.
		this.methodOfPayment = ITSOCodeResolver.PaymentMeansCode.values()[methodOfPayment];
		this.salesTax = salesTax;
		this.currencyCode = currencyCode;
		this.amount = amount;
	}

	public Amount(byte methodOfPayment, short salesTax, int amount) {
		
		this.methodOfPayment = ITSOCodeResolver.PaymentMeansCode.values()[methodOfPayment];
		this.salesTax = salesTax;
		this.amount = amount;
	}
	
	public Amount(byte methodOfPayment, byte currencyCode, int amount) {
		
		this.methodOfPayment = ITSOCodeResolver.PaymentMeansCode.values()[methodOfPayment];
		this.currencyCode = currencyCode;
		this.amount = amount;
	}

	public Amount(byte methodOfPayment, int amount) {
		
		this.methodOfPayment = ITSOCodeResolver.PaymentMeansCode.values()[methodOfPayment];
		this.amount = amount;
	}

	public ITSOCodeResolver.PaymentMeansCode getMethodOfPayment() {
		return methodOfPayment;
	}

	public short getSalesTax() {
		return salesTax;
	}

	public byte getCurrencyCode() {
		return currencyCode;
	}

	public int getAmount() {
		return amount;
	}

	@Override
	public String toString() {
		return "Amount [MethodOfPayment=" + methodOfPayment + ", SalesTax="
				+ salesTax + ", CurrencyCode=" + currencyCode + ", Amount="
				+ amount + "]";
	}

}
