/*
 * One voice entry in NeedPlayList: the adapter position that orders that list, a played flag, the
 * dot view and click handler of that row, and the URL that replace and find match on.
 */
package com.melnenex.domain;

import android.view.View;

import com.melnenex.contral.adapter.ChatAdapter;

public class NeedPlayItem {

	private int position;
	/**
	 * NeedPlayList.add always starts this at false.
	 */
	private boolean hasPlay;
	private ChatAdapter.VoiceClick voiceClick;
	private View dotView;
	private String playUrl;

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public boolean isHasPlay() {
		return hasPlay;
	}

	public void setHasPlay(boolean hasPlay) {
		this.hasPlay = hasPlay;
	}

	public ChatAdapter.VoiceClick getVoiceClick() {
		return voiceClick;
	}

	public void setVoiceClick(ChatAdapter.VoiceClick voiceClick) {
		this.voiceClick = voiceClick;
	}

	public View getDotView() {
		return dotView;
	}

	public void setDotView(View dotView) {
		this.dotView = dotView;
	}

	public String getPlayUrl() {
		return playUrl;
	}

	public void setPlayUrl(String playUrl) {
		this.playUrl = playUrl;
	}

}
