// Stand-in for the update SDK's UpdateResponse (com.umeng.update).
package com.umeng.update;

/**
 * The latest version the update service names.
 */
public class UpdateResponse {
	public final String version;
	public final String updateLog;

	UpdateResponse(String version, String updateLog) {
		this.version = version;
		this.updateLog = updateLog;
	}
}
