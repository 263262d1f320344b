/*
 * Stand-in for Samsung Apps' billing service (com.samsungapps.plasma): one paid item. Nothing is
 * ever paid here, so the service never hands one out.
 */
package com.samsungapps.plasma;

import java.util.Date;

public class PurchasedItemInformation {
	private final String itemId, itemName, itemPriceString, paymentId;
	private final Date purchaseDate;

	public PurchasedItemInformation(String itemId, String itemName, String itemPriceString,
			String paymentId, Date purchaseDate) {
		this.itemId = itemId;
		this.itemName = itemName;
		this.itemPriceString = itemPriceString;
		this.paymentId = paymentId;
		this.purchaseDate = purchaseDate;
	}

	public String getItemId() {
		return itemId;
	}

	public String getItemName() {
		return itemName;
	}

	public String getItemPriceString() {
		return itemPriceString;
	}

	public String getPaymentId() {
		return paymentId;
	}

	public Date getPurchaseDate() {
		return purchaseDate;
	}
}
