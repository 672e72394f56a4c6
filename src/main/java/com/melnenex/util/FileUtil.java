/*
 * Stores Serializable objects by name in the app's private files directory using Java object
 * streams. It also gives the external save directory for downloads and photos, plus small file
 * helpers and a free-space summary.
 */
package com.melnenex.util;

import android.content.Context;

import com.melnenex.config.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 文件工具：按名字保存、读取可序列化对象，下载和图片的存放目录
 */
public class FileUtil {

	/**
	 * 把对象保存在应用私有目录的name文件中，obj为null时删除该文件。目录总是取自App，
	 * 不用传入的context
	 */
	public static void save(Object obj, String name, Context context) {
		File file = new File(App.getContext().getFilesDir(), name);
		if (obj == null) {
			// Passing null clears the saved value, so a later get returns null.
			file.delete();
			return;
		}
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
			try {
				out.writeObject(obj);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取save保存的对象，没有或读不出时返回null
	 */
	public static Object get(String name, Context context) {
		File file = new File(App.getContext().getFilesDir(), name);
		if (!file.exists()) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
			try {
				// Any failure, including a class that no longer matches, gives null rather than an
				// exception.
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 下载、拍照、缓存文件的存放目录，以分隔符结尾
	 */
	public static String getSaveFilePath() {
		File dir = App.getContext().getExternalFilesDir(null);
		// The directory is created if missing so that callers can write into it at once; the
		// trailing separator lets them append a file name.
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}

	public static boolean isExists(String path) {
		return new File(path).exists();
	}

	public static void deleteFile(String path) {
		new File(path).delete();
	}

	/**
	 * 存放目录所在存储的可用和总空间，如"可用 1.5G / 共 16.0G"
	 */
	public static String getSDString() {
		File dir = new File(getSaveFilePath());
		float g = 1024f * 1024f * 1024f;
		// Byte counts are divided by 1024³, so 1610612736 usable bytes print as 1.5.
		return String.format("可用 %.1fG / 共 %.1fG", dir.getUsableSpace() / g, dir.getTotalSpace() / g);
	}
}
