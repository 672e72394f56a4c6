/*
 * Callbacks for a single upload: empty defaults to override, with toast messages already shown for
 * no network and timeout.
 */
package com.melnenex.handler;

import com.melnenex.util.ToastBreak;

public abstract class OnUpImgHandler {

	public OnUpImgHandler() {
		super();
	}

	public void onSuccess() {
	}

	public void onFailue() {
	};

	public void noNetWork() {
		ToastBreak.showToast("亲，没连网(⊙ o ⊙)？");
	}

	public void onTimeOut() {
		ToastBreak.showToast("亲，网络不给力啊");
	}

	public void onFinish() {
	}

}
