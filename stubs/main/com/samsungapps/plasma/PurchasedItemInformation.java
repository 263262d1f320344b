/*
 * Stand-in for Samsung Apps' billing service (com.samsungapps.plasma): one paid item. Nothing is
 * ever paid here, so the service never hands one out.
 */
package com.samsungapps.plasma;

import java.util.Date;

public class PurchasedItemInformation extends ItemInformation {
	private final String paymentId;
	private final Date purchaseDate;

	public PurchasedItemInformation(String itemId, String itemName, String itemPriceString,
			String paymentId, Date purchaseDate) {
		super(itemId, itemName, itemPriceString, null);
		this.paymentId = paymentId;
		this.purchaseDate = purchaseDate;
	}

	public String getPaymentId() {
		return paymentId;
	}

	public Date getPurchaseDate() {
		return purchaseDate;
	}
}
