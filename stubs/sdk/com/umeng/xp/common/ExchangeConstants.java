// Plain stand-in for the Umeng exchange SDK, written for this project's callers only.
package com.umeng.xp.common;

public final class ExchangeConstants {

	public static boolean TIPS_DOWNLOAD;
}
