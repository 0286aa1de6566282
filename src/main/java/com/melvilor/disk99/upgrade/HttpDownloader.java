/*
 * Fetches a URL over HTTP and returns the whole response body as one string, decoding it as GBK
 * and logging each stage under the "apkDownload" tag. Any failure is caught and logged, and the
 * caller gets whatever text was read before it, possibly an empty string.
 */
package com.melvilor.disk99.upgrade;

import com.melvilor.disk99.util.LogShow;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载类
 * 
 */
public class HttpDownloader {

	/**
	 * 根据URL下载内容，并保存为字符串
	 */
	public String download(String urlStr) {

		StringBuffer sb = new StringBuffer();
		String line = null;
		BufferedReader buffer = null;
		LogShow.v("apkDownload", " download(String urlStr)--0");
		try {

			URL url = new URL(urlStr);
			LogShow.v("apkDownload", " download(String urlStr)--1");
			HttpURLConnection urlConn = (HttpURLConnection) url
					.openConnection();
			LogShow.v("apkDownload", " download(String urlStr)--2");
			// The body is always decoded as GBK, whatever charset the server declares.
			buffer = new BufferedReader(new InputStreamReader(urlConn
					.getInputStream(), "GBK"));
			LogShow.v("apkDownload", " download(String urlStr)--3");
			// readLine strips line terminators, so a body of "a\nb" comes back as "ab".
			while ((line = buffer.readLine()) != null) {
				sb.append(line);
			}
			LogShow.v("apkDownload", " download(String urlStr)--4:"
					+ sb.toString());
		} catch (Exception e) {
			// Exceptions never propagate, so a caller cannot tell a failed download from an empty
			// body.
			LogShow.v("apkDownload", " download(String urlStr)--5:" + e.toString());
			e.printStackTrace();

		} finally {

			// buffer stays null when URL parsing or connecting failed, so there is nothing to
			// close then.
			if (buffer != null) {

				try {
					buffer.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return sb.toString();
	}

}
