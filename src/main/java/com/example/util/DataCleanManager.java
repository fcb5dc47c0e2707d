/*
 * Deletes each direct entry of the internal cache directory. Non-empty subdirectories remain,
 * because File.delete fails on them.
 */
package com.example.util;

import android.content.Context;

import java.io.File;

/**
 * 清除本应用的缓存
 */
public class DataCleanManager {

	// 删除/data/data/包名/cache下的文件
	public static void cleanInternalCache(Context context) {
		for (File item : context.getCacheDir().listFiles()) {
			item.delete();
		}
	}
}
