/*
 * Tracks a batch of image uploads and calls onComp once the successes reach the number of uploads
 * still expected; setMaxCnt must run first, because it sets that expected count.
 */
package com.melnenex.handler;

import com.melnenex.util.ToastBreak;

public abstract class OnMultiUpImgHandler {
	// 图片成功数
	private int cnt = 0;
	// 上传图片数
	private int maxCnt;

	private int comCnt;

	public OnMultiUpImgHandler() {
		super();
	}

	public void onSuccess() {
	}

	public void onStart() {
	}

	/**
	 * 全部
	 */
	public void onComp(int completed, int maxCnt) {
	}

	public void onFailue() {
	};

	/**
	 * 单个
	 */
	public void onLoading(int i, String result) {

		cnt++;

		if (cnt == comCnt) {
			onComp(comCnt, maxCnt);
		}
	}

	public void onFail(int imgwrong) {
		// A failure lowers the expected count, so with maxCnt 3, one failure and two successes end
		// with onComp(2, 3).
		comCnt--;

		if (cnt == comCnt) {
			onComp(comCnt, maxCnt);
		}
	}

	public void onPercent(int i, double percent) {
	}

	public void noNetWork() {
		ToastBreak.showToast("亲，没连网(⊙ o ⊙)？");
	}

	public void onTimeOut() {
		ToastBreak.showToast("亲，网络不给力啊");
	}

	public void onFinish() {
	}

	public int getMaxCnt() {
		return maxCnt;
	}

	public void setMaxCnt(int maxCnt) {
		this.maxCnt = maxCnt;
		comCnt = maxCnt;
	}

	public int getCnt() {
		return cnt;
	}

	public void setCnt(int cnt) {
		this.cnt = cnt;
	}

}
