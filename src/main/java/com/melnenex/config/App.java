/*
 * Application subclass that keeps the application Context and the logged-in user in static fields.
 * In onCreate it sets the context before starting the preference, image and chat utilities.
 */
package com.melnenex.config;

import android.app.Application;
import android.content.Context;

import com.melnenex.model.entity.User;
import com.melnenex.util.ChatUtil;
import com.melnenex.util.ImageUtil;
import com.melnenex.util.PreferenceUtil;

/**
 * 应用入口：保存全局Context和当前登录用户
 */
public class App extends Application {

	private static Context context;
	/** 当前登录用户，未登录时为null，只保存在内存中 */
	private static User user;

	@Override
	public void onCreate() {
		super.onCreate();
		// ImageUtil和FileUtil会用到getContext，所以先设置
		context = getApplicationContext();
		PreferenceUtil.getInstance().init(this);
		ImageUtil.getInstance().init(this);
		ChatUtil.getInstance().init(this);
	}

	public static Context getContext() {
		return context;
	}

	public static User getCurrentUser() {
		return user;
	}

	public static void setUser(User user) {
		// Any code can read the stored user through getCurrentUser; a null user means nobody is
		// logged in.
		App.user = user;
	}
}
