/*
 * Keeps the voice entries of a chat list ordered by adapter position; add rebuilds the list around
 * a new entry, replace drops an entry with the same URL before adding, and find looks one up by
 * URL.
 */
package com.melnenex.domain;

import android.view.View;

import com.melnenex.contral.adapter.ChatAdapter;
import com.melnenex.util.ValidateUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 需要播放的语音列表
 */
public class NeedPlayList {

	private List<NeedPlayItem> needPlayItems = new ArrayList<NeedPlayItem>();

	/**
	 * 添加到播放list
	 * 
	 * @param dotView
	 *            当前item的点点
	 * @param voiceClick
	 *            当前item的播放事件
	 * @param position
	 *            当前item的索引
	 */
	public void add(View dotView, ChatAdapter.VoiceClick voiceClick, int position,
			String playUrl) {
		// Rebuilds into a new list: entries below position, then the new one, then entries above
		// it; an entry at the same position is not copied, so it gets replaced. For positions 1,
		// 4, 7, adding 4 gives 1, new 4, 7, and adding 5 gives 1, 4, 5, 7.
		List<NeedPlayItem> needPlayItems2 = new ArrayList<NeedPlayItem>();
		NeedPlayItem needPlayItem = new NeedPlayItem();
		needPlayItem.setDotView(dotView);
		needPlayItem.setHasPlay(false);
		needPlayItem.setPosition(position);
		needPlayItem.setVoiceClick(voiceClick);
		needPlayItem.setPlayUrl(playUrl);
		int po;
		if (ValidateUtil.isValid(needPlayItems)) {
			for (int i = 0; i < needPlayItems.size(); i++) {
				po = needPlayItems.get(i).getPosition();
				if (po < position) {
					needPlayItems2.add(needPlayItems.get(i));
				}
			}
			needPlayItems2.add(needPlayItem);
			for (int i = 0; i < needPlayItems.size(); i++) {
				po = needPlayItems.get(i).getPosition();
				if (po > position) {
					needPlayItems2.add(needPlayItems.get(i));
				}
			}
			needPlayItems.clear();
			needPlayItems.addAll(needPlayItems2);
		} else {
			// Runs when ValidateUtil.isValid rejects the list.
			needPlayItems.add(needPlayItem);
		}
	}

	public boolean replace(View dotView, ChatAdapter.VoiceClick voiceClick, int position,
			String playUrl) {
		boolean result = false;
		NeedPlayItem needPlayItem;
		for (Iterator<NeedPlayItem> iterator = needPlayItems.iterator(); iterator
				.hasNext();) {
			needPlayItem = iterator.next();
			if (needPlayItem.getPlayUrl().equals(playUrl)) {
				result = true;
				needPlayItems.remove(needPlayItem);
				// Stopping right after the direct list removal keeps the iterator from advancing
				// over a modified ArrayList, which would throw ConcurrentModificationException.
				break;
			}
		}
		// Adds even when no URL matched; the result only reports whether an old entry was removed.
		add(dotView, voiceClick, position, playUrl);
		return result;
	}

	public NeedPlayItem find(String playUrl) {
		NeedPlayItem result = null;
		NeedPlayItem needPlayItem;
		for (Iterator<NeedPlayItem> iterator = needPlayItems.iterator(); iterator
				.hasNext();) {
			needPlayItem = iterator.next();
			if (needPlayItem.getPlayUrl().equals(playUrl)) {
				// There is no break, so with duplicate URLs the last match wins.
				result = needPlayItem;
			}
		}
		return result;
	}

	public List<NeedPlayItem> getNeedPlayItems() {
		return needPlayItems;
	}

	public void setNeedPlayItems(List<NeedPlayItem> needPlayItems) {
		this.needPlayItems = needPlayItems;
	}

}
