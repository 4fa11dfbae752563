package com.wellarix.smartpregnancy.sync;

// Interface for receiving a value retrieval result
public interface ValueCallback {
	/**
	 * value arrives already decoded: battery as a decimal string, firmware version as a float
	 * string.
	 */
	public abstract void onValueRead(String infoType, String value);
}
