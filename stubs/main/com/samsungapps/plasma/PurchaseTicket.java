/*
 * Stand-in for Samsung Apps' billing service (com.samsungapps.plasma): the ticket of a purchase
 * that was started; the app reads nothing from it.
 */
package com.samsungapps.plasma;

public class PurchaseTicket {
	private final String itemId;

	public PurchaseTicket(String itemId) {
		this.itemId = itemId;
	}

	@Override
	public String toString() {
		return "ticket " + itemId;
	}
}
