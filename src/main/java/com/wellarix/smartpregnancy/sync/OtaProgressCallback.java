package com.wellarix.smartpregnancy.sync;

// OTA progress callback
public interface OtaProgressCallback {
	// Called with a value between 0 and 100
	public abstract void onProgress(float percentage);
}
