/*
 * Stand-in for Samsung Apps' billing service (com.samsungapps.plasma.Plasma). Every answer comes
 * on the main thread through the PlasmaListener. Nothing can be paid here: a purchase ends with
 * STATUS_NOT_PAID and the purchased list is empty. The store's item list is empty unless a test
 * fills it with addItemInformation. Without a connected network every request fails with
 * STATUS_NO_NETWORK.
 */
package com.samsungapps.plasma;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class Plasma {
	public static final int STATUS_OK = 0, STATUS_NO_NETWORK = 1, STATUS_NOT_PAID = 2;

	private static final ArrayList<ItemInformation> items = new ArrayList<ItemInformation>();

	private final String itemGroupId;
	private final Activity activity;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private PlasmaListener listener;
	private int developerFlag;

	public Plasma(String itemGroupId, Activity activity) {
		this.itemGroupId = itemGroupId;
		this.activity = activity;
	}

	/** Puts an item on sale in the store (a test's own call). */
	public static void addItemInformation(ItemInformation item) {
		items.add(item);
	}

	public static void clearItemInformation() {
		items.clear();
	}

	public void setPlasmaListener(PlasmaListener listener) {
		this.listener = listener;
	}

	public void setDeveloperFlag(int flag) {
		developerFlag = flag;
	}

	/** Items start to end, counted from 1. */
	public void requestItemInformationList(final int transactionId, int start, int end) {
		final int status = connected() ? STATUS_OK : STATUS_NO_NETWORK;
		final ArrayList<ItemInformation> list = new ArrayList<ItemInformation>();
		if (status == STATUS_OK) {
			for (int i = Math.max(start, 1); i <= Math.min(end, items.size()); i++) {
				list.add(items.get(i - 1));
			}
		}
		mainHandler.post(new Runnable() {
			public void run() {
				listener.onItemInformationListReceived(transactionId, status, list);
			}
		});
	}

	public void requestPurchasedItemInformationList(final int transactionId, int start, int end) {
		final int status = connected() ? STATUS_OK : STATUS_NO_NETWORK;
		mainHandler.post(new Runnable() {
			public void run() {
				listener.onPurchasedItemInformationListReceived(transactionId, status,
						new ArrayList<PurchasedItemInformation>());
			}
		});
	}

	public void requestPurchaseItem(final int transactionId, final String itemId) {
		final boolean connected = connected();
		mainHandler.post(new Runnable() {
			public void run() {
				if (!connected) {
					listener.onPurchaseItemFinished(transactionId, STATUS_NO_NETWORK, null);
					return;
				}
				listener.onPurchaseItemInitialized(transactionId, STATUS_OK, new PurchaseTicket(itemId));
				listener.onPurchaseItemFinished(transactionId, STATUS_NOT_PAID, null);
			}
		});
	}

	private boolean connected() {
		ConnectivityManager cm = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	@Override
	public String toString() {
		return "Plasma " + itemGroupId + " developer " + developerFlag;
	}
}
