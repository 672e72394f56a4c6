// Stand-in for the xUtils library's BitmapLoadFrom (com.lidroid.xutils.bitmap.callback).
package com.lidroid.xutils.bitmap.callback;

/**
 * Where a loaded bitmap came from.
 */
public enum BitmapLoadFrom {
	DISK_CACHE, URI
}
