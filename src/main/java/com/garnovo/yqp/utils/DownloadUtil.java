/*
 * Fetches a URL with HttpURLConnection and streams the response body into the file named by path,
 * creating missing parent directories and replacing any existing file. It returns false for null
 * arguments, for a path with no file name after its last slash, and for any exception.
 */
package com.garnovo.yqp.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载工具
 * 
 */
public class DownloadUtil {
	/**
	 * 下载文件并保存到指定路径
	 * @param urlStr
	 * @param path
	 * @return true once the whole file is saved, false when nothing or only a part was saved
	 */
	public static boolean downloadFile(String urlStr, String path) {
		if (urlStr != null && path != null) {
			try {
				URL url = new URL(urlStr);
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				InputStream inputStream = urlConnection.getInputStream();
				// The path is split at its last '/', so "a/b/c.apk" gives directory "a/b" and file
				// name "c.apk"; a path with no slash or a trailing slash is rejected.
				int index = path.lastIndexOf("/");
				if (index < 0 || index == path.length() - 1) {
					inputStream.close();
					urlConnection.disconnect();
					return false;
				}
				String savePath = path.substring(0, index);
				String fileName = path.substring(index + 1);
				File fileDir = new File(savePath);
				if (!fileDir.exists()) {
					fileDir.mkdirs();
				}
				// 下载后的文件名
				File file = new File(fileDir, fileName);
				if (file.exists()) {
					file.delete();
				}
				// 创建字节流
				FileOutputStream fos = new FileOutputStream(file);
				// Copies in 512-byte chunks until read returns -1 at end of stream; an exception
				// during reading or writing jumps to the catch and leaves the partly written file
				// on disk.
				byte[] buffer = new byte[512];
				while (true) {
					int length = inputStream.read(buffer);
					if (length == -1) {
						break;
					}
					fos.write(buffer, 0, length);
				}
				fos.flush();
				fos.close();
				inputStream.close();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
}
