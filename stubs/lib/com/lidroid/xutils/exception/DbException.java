// Stand-in for the xUtils library's DbException (com.lidroid.xutils.exception).
package com.lidroid.xutils.exception;

/**
 * A failure to keep data; declared by the app's download manager.
 */
public class DbException extends Exception {
}
