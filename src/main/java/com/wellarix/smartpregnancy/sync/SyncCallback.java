package com.wellarix.smartpregnancy.sync;

// Interface for receiving synchronization updates
public interface SyncCallback 
{
	// Called with a value between 0 and 100
	public void onProgress(float percentage);
	// Called when the sync operation is complete
	public void onSyncComplete(String returnCode, String jsonData, String accountMessage);
}
