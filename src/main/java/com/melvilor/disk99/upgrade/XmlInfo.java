/*
 * Holds a parsed version string and download URL as public fields, both starting as empty strings
 * rather than null.
 */
package com.melvilor.disk99.upgrade;

/**
 * 解析后存放数据的类
 */
public class XmlInfo {

	public String version = "";
	public String url = "";
}
