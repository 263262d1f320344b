/*
 * Stand-in for Samsung Apps' billing service (com.samsungapps.plasma): one item on sale.
 */
package com.samsungapps.plasma;

public class ItemInformation {
	private final String itemId, itemName, itemPriceString, itemDescription;

	public ItemInformation(String itemId, String itemName, String itemPriceString,
			String itemDescription) {
		this.itemId = itemId;
		this.itemName = itemName;
		this.itemPriceString = itemPriceString;
		this.itemDescription = itemDescription;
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

	public String getItemDescription() {
		return itemDescription;
	}
}
