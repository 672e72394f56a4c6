// Stand-in for the update SDK's UmengUpdateListener (com.umeng.update).
package com.umeng.update;

/**
 * Told the result of an update check, on the main thread.
 */
public interface UmengUpdateListener {
	/**
	 * @param updateStatus 0 newer version, 1 none newer, 2 no wifi, 3 time-out or failure
	 * @param updateInfo   the latest version, or null when none was read
	 */
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
