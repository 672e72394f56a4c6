// Stands in for the chat SDK (a thin client of the stub server's chat service).
package com.easemob.chat;

import java.io.File;

/**
 * A picture. A received one is shown from its URL, which also serves as the thumbnail.
 */
public class ImageMessageBody extends FileMessageBody {

	public ImageMessageBody(File imageFile) {
		localUrl = imageFile.getAbsolutePath();
	}

	ImageMessageBody(String remoteUrl) {
		this.remoteUrl = remoteUrl;
	}

	public String getThumbnailUrl() {
		return remoteUrl;
	}
}
