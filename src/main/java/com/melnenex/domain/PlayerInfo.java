/*
 * Keeps per-course playback progress and a volume level, persisted as one serialized object under
 * the key "PlayerInfo" through FileUtil. The constructor reloads the last saved copy, and putInfo
 * and setVol save the whole object after each change.
 */
package com.melnenex.domain;

import android.content.Context;

import com.melnenex.util.FileUtil;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 播放信息
 */
public class PlayerInfo implements Serializable {

	private static final long serialVersionUID = 5715593093138270997L;

	private ArrayList<PlayerItem> playItems;

	/**
	 * Starts at 1.0 and is overwritten by the saved value when a saved copy loads.
	 */
	private float mVol = 1.0f;

	public PlayerInfo(Context context) {
		PlayerInfo obj = (PlayerInfo) FileUtil.get("PlayerInfo", context);
		if (obj != null) {
			try {
				setPlayItems(obj.getPlayItems());
				mVol=obj.getmVol();
			} catch (Exception e) {
				// Any failure while copying from the saved copy falls back to an empty progress
				// list.
				playItems = new ArrayList<PlayerItem>();
			}
		} else {
			playItems = new ArrayList<PlayerItem>();
		}

	}

	/**
	 * Updates the entry for courseId in place or appends a new one, then saves either way.
	 */
	public void putInfo(String courseId, int progress, int total, Context context) {
		int inx = getInx(courseId);
		if (inx > -1) {
			playItems.get(inx).setProgress(progress);
			playItems.get(inx).setTotal(total);
			FileUtil.save(this, "PlayerInfo", context);
		} else {
			PlayerItem item = new PlayerItem();
			item.setCourseId(courseId);
			item.setProgress(progress);
			item.setTotal(total);
			playItems.add(item);
			FileUtil.save(this, "PlayerInfo", context);
		}

	}

	private int getInx(String courseId) {
		int result = -1;// -1:没找到
		for (int i = 0; i < playItems.size(); i++) {
			if (playItems.get(i).getCourseId().equals(courseId)) {
				// There is no break, so if a course ID appears twice the last index is returned;
				// -1 means absent.
				result = i;
			}
		}

		return result;
	}

	public PlayerItem getProgressById(String courseId) {

		PlayerItem playerItem = new PlayerItem();
		int inx = getInx(courseId);
		if (inx > -1) {
			// Returns the stored entry itself, so changes made to it show up in the next save.
			playerItem = getPlayItems().get(inx);
		} else {
			playerItem = null;
		}
		return playerItem;
	}

	public ArrayList<PlayerItem> getPlayItems() {
		return playItems;
	}

	public void setPlayItems(ArrayList<PlayerItem> playItems) {
		this.playItems = playItems;
	}

	
	public void setVol(float vol, Context context) {
		mVol = vol;
		FileUtil.save(this, "PlayerInfo", context);
	}

	public float getmVol() {
		return mVol;
	}

	/**
	 * Unlike setVol, this does not persist.
	 */
	public void setmVol(float mVol) {
		this.mVol = mVol;
	}
}
