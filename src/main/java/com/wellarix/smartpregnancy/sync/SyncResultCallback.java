package com.wellarix.smartpregnancy.sync;

// Callback for the result of OtaUpdateChecker
public interface SyncResultCallback {
	/**
	 * Delivers the check result, passing the account key and secret back with it.
	 */
	public void onResult(Boolean success, String jsonData, String accountKey, String accountSecret);
}
