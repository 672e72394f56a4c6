// Stands in for the chat SDK (a thin client of the stub server's chat service).
package com.easemob.chat;

import java.io.File;

/**
 * A voice clip and its length in seconds. A received clip is saved locally on arrival.
 */
public class VoiceMessageBody extends FileMessageBody {

	private int length;

	public VoiceMessageBody(File voiceFile, int length) {
		localUrl = voiceFile.getAbsolutePath();
		this.length = length;
	}

	VoiceMessageBody(String remoteUrl, int length) {
		this.remoteUrl = remoteUrl;
		this.length = length;
	}

	public int getLength() {
		return length;
	}
}
