/*
 * Reports whether the device has a connected active network and whether it is Wi-Fi or mobile.
 */
package com.melnenex.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionUtil {
	private Context context;
	private ConnectivityManager cm;
	private NetworkInfo info;
	public static final int OFFLINE = 0;
	public static final int WIFI = 1;
	public static final int MOBILE = 2;
	public ConnectionUtil(Context context){
		this.context = context;
	}
	
	public boolean isConnection(){
		cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Stores the active network info in a field; getConnectionState reads that field right
		// after calling this.
		info = cm.getActiveNetworkInfo();
		// No active network gives null, counted as not connected.
		return info == null ? false : info.isConnected();
	}
	
	public int getConnectionState(){
		int s = OFFLINE;
		if(isConnection()){
			if(info.getType() == ConnectivityManager.TYPE_WIFI){
				s = WIFI;
			}else if(info.getType() == ConnectivityManager.TYPE_MOBILE){
				s = MOBILE;
			}
		}
		return s;
	}
	
	
}
