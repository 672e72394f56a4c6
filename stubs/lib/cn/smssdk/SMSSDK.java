// Stand-in for the SMS verification SDK (cn.smssdk.SMSSDK): codes are written to the log, not sent.
package cn.smssdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Verification codes by phone. getVerificationCode makes a random code and logs it (tag "SMSSDK",
 * "code for PHONE: CODE") in place of an SMS; submitVerificationCode compares it. Results reach
 * the registered handlers from a background thread.
 */
public class SMSSDK {
	public static final int RESULT_COMPLETE = -1;
	public static final int RESULT_ERROR = 0;
	public static final int EVENT_GET_VERIFICATION_CODE = 2;
	public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

	private static final List<EventHandler> handlers = new ArrayList<EventHandler>();
	private static final Map<String, String> codes = new HashMap<String, String>();
	private static final Random random = new Random();

	public static void registerEventHandler(EventHandler handler) {
		synchronized (handlers) {
			handlers.add(handler);
		}
	}

	public static void unregisterEventHandler(EventHandler handler) {
		synchronized (handlers) {
			handlers.remove(handler);
		}
	}

	/** Makes a new six-digit code for the phone, replacing any earlier one. */
	public static void getVerificationCode(final String country, final String phone) {
		new Thread() {
			public void run() {
				String code = String.valueOf(100000 + random.nextInt(900000));
				synchronized (codes) {
					codes.put(country + phone, code);
				}
				Log.i("SMSSDK", "code for " + phone + ": " + code);
				afterEvent(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, null);
			}
		}.start();
	}

	/**
	 * A code stays good until a new one is requested; a wrong one gives RESULT_ERROR with a
	 * Throwable.
	 */
	public static void submitVerificationCode(final String country, final String phone,
			final String code) {
		new Thread() {
			public void run() {
				boolean ok;
				synchronized (codes) {
					ok = code != null && code.equals(codes.get(country + phone));
				}
				if (ok)
					afterEvent(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, null);
				else
					afterEvent(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR,
							new Throwable("wrong verification code"));
			}
		}.start();
	}

	private static void afterEvent(int event, int result, Object data) {
		List<EventHandler> list;
		synchronized (handlers) {
			list = new ArrayList<EventHandler>(handlers);
		}
		for (EventHandler h : list)
			h.afterEvent(event, result, data);
	}
}
