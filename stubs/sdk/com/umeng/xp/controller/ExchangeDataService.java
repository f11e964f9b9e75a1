// Plain stand-in for the Umeng exchange SDK, written for this project's callers only.
package com.umeng.xp.controller;

public class ExchangeDataService {

	/** How many items the service has (only tests set it). */
	public static int availableItems = 0;

	public int autofill;
	public XpListenersCenter.InitializeListener initializeListener;
}
