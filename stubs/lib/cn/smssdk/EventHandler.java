// Stand-in for the SMS verification SDK's EventHandler (cn.smssdk).
package cn.smssdk;

/**
 * Receives the results of {@link SMSSDK} requests, on a background thread.
 */
public class EventHandler {

	/**
	 * @param event  SMSSDK.EVENT_*
	 * @param result SMSSDK.RESULT_*
	 * @param data   a Throwable when result is RESULT_ERROR
	 */
	public void afterEvent(int event, int result, Object data) {
	}
}
