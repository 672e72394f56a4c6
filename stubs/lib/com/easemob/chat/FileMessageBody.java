// Stands in for the chat SDK (a thin client of the stub server's chat service).
package com.easemob.chat;

/**
 * A body with a file: the local path and the URL on the chat service (set once uploaded, or as
 * received).
 */
public abstract class FileMessageBody extends MessageBody {

	String localUrl;
	String remoteUrl;

	public String getLocalUrl() {
		return localUrl;
	}

	public String getRemoteUrl() {
		return remoteUrl;
	}
}
