/*
 * Opens asset files through the active context and reads whole streams as UTF-8 text. The two
 * methods chain: a failed open returns null, and getStreamContent turns null into an empty string.
 */
package com.pelrimex.common.utils;

import android.util.Log;

import com.pelrimex.common.context.AppContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件读取工具类
 */
public class FileUtils {

	/**
	 * 打开assets下的文件，失败时返回null
	 */
	public static InputStream getAssetsInputStream(String path) {
		try {
			return AppContext.activeContext.getAssets().open(path);
		} catch (IOException e) {
			Log.e("FileUtils", "assets文件打开失败：" + path, e);
			return null;
		}
	}

	/**
	 * 以UTF-8读取流的全部内容并关闭流，失败时返回空字符串
	 */
	public static String getStreamContent(InputStream in) {
		if (in == null) {
			return "";
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			// The stream is read in 4 KB chunks until read returns -1, and the bytes are decoded
			// only at the end, so a multi-byte character split across chunks stays intact.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			Log.e("FileUtils", "读取流失败", e);
			return "";
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				// 忽略
			}
		}
	}
}
