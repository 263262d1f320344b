package com.norrovel.photoup1.helper;

import android.os.Build;

/**
 * Which store the device belongs to, and the transaction ids handed to Samsung's billing service.
 */
public class MarketHelper
{
	/**
	 * Shared by every screen that talks to Plasma; each request takes the current value and
	 * advances it.
	 */
	public static int __transactionId = 0;

	public static boolean isSamsung()
	{
		// Matches any manufacturer string containing "samsung", in any letter case.
		return Build.MANUFACTURER.toLowerCase().contains("samsung");
	}
}
