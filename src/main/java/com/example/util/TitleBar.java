/*
 * Opens a stream to the URL string and decodes it. decodeStream returns null for data that is not
 * an image, and I/O errors reach the caller as IOException.
 */
package com.example.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * 网络图片工具
 */
public class TitleBar {

	// 根据图片地址下载并解码图片
	public static Bitmap getBitmap(String path) throws IOException {
		InputStream is = new URL(path).openStream();
		Bitmap bitmap = BitmapFactory.decodeStream(is);
		is.close();
		return bitmap;
	}
}
