// Stand-in for the xUtils library's BitmapDisplayConfig (com.lidroid.xutils.bitmap).
package com.lidroid.xutils.bitmap;

/**
 * How a bitmap is shown; the callers use the default one that BitmapUtils passes on.
 */
public class BitmapDisplayConfig {
}
