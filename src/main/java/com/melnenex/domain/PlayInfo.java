/*
 * Pair of an id and a time string; the package-private constructor limits creation to this
 * package.
 */
package com.melnenex.domain;

public class PlayInfo {
	private long Id;
	private String currentTime;
	PlayInfo(){}
	
	public long getId() {
		return Id;
	}
	public void setId(long id) {
		Id = id;
	}
	public String getCurrentTime() {
		return currentTime;
	}
	public void setCurrentTime(String currentTime) {
		this.currentTime = currentTime;
	}
	
}
