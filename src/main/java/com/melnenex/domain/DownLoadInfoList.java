/*
 * Serializable wrapper around a list of DownloadInfos that starts empty; add appends in call order
 * and getCount reports the current list size.
 */
package com.melnenex.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class DownLoadInfoList implements Serializable  {

	private static final long serialVersionUID = -4058802137532262500L;
	
	private ArrayList<DownloadInfos> downloadInfoslist =new ArrayList<DownloadInfos>();

	public ArrayList<DownloadInfos> getDownloadInfoslist() {
		return downloadInfoslist;
	}

	/**
	 * Replaces the held list reference, so later add calls append to the list passed here.
	 */
	public void setDownloadInfoslist(ArrayList<DownloadInfos> downloadInfoslist) {
		this.downloadInfoslist = downloadInfoslist;
	}
	
	public int getCount(){
		return downloadInfoslist.size();
	}
	
	public void add(DownloadInfos downloadInfos){
		downloadInfoslist.add(downloadInfos);
	}

}
