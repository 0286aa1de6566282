/*
 * Turns native result codes into Chinese user messages and finds the device's public IPv4 address.
 * getResString looks only at the last two hex digits of a code. GetNetIp fetches a web page over
 * HTTP and passes its body to GetIP, which pulls out the last dotted-quad address. GetNetIp keeps
 * that address in the static NetIP field so later calls skip the request. Failures return an empty
 * string and are logged through LogShow.
 */
package com.melvilor.disk99.util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JniResult {
	/**
	 * Converts the code to lowercase hex and tests its tail against each two-digit suffix in turn,
	 * so higher digits are ignored: 0x80000003 becomes "80000003", which ends in "03" and yields
	 * the target-not-found message. A code below 0x10 becomes a single digit that matches no
	 * suffix, and negative codes use their two's-complement hex. Suffixes missing from the chain,
	 * such as 61 and 62, give the empty result, and so does 44. A null argument throws
	 * NullPointerException when it is unboxed.
	 */
	public static String getResString(Long rc) {
		String retString;
		String ret = "";
		retString = Long.toHexString(rc);
		if(retString.endsWith("01")) ret = "参数非法";
		else if(retString.endsWith("02")) ret = "非法命令";
		else if(retString.endsWith("03")) ret = "目标不存在";
		else if(retString.endsWith("04")) ret = "目标已经存在";
		else if(retString.endsWith("05")) ret = "没有权限";
		else if(retString.endsWith("06")) ret = "目标不为空";
		else if(retString.endsWith("07")) ret = "该用户不存在";
		else if(retString.endsWith("08")) ret = "密码非法";
		else if(retString.endsWith("09")) ret = "版本非法";
		else if(retString.endsWith("0a")) ret = "系统忙";
		else if(retString.endsWith("0b")) ret = "到达数据末尾";
		else if(retString.endsWith("0c")) ret = "没有实现";
		else if(retString.endsWith("0d")) ret = "未知异常";
		else if(retString.endsWith("0e")) ret = "资源不足";
		else if(retString.endsWith("0f")) ret = "没有初始化";
		else if(retString.endsWith("10")) ret = "数据非法";
		else if(retString.endsWith("11")) ret = "网络问题";
		else if(retString.endsWith("12")) ret = "文件操作错误";
		else if(retString.endsWith("13")) ret = "文件名非法";
		else if(retString.endsWith("14")) ret = "文件类型非法";
		else if(retString.endsWith("15")) ret = "数据操作异常";
		else if(retString.endsWith("16")) ret = "版本数据不可用";
		else if(retString.endsWith("17")) ret = "版本冲突";
		else if(retString.endsWith("18")) ret = "没有登录";
		else if(retString.endsWith("19")) ret = "正在处理";
		else if(retString.endsWith("1a")) ret = "停止";
		else if(retString.endsWith("1b")) ret = "取消";
		else if(retString.endsWith("1c")) ret = "准备就绪";
		else if(retString.endsWith("1d")) ret = "FALSE";
		else if(retString.endsWith("1e")) ret = "挂起";
		else if(retString.endsWith("1f")) ret = "没有授权";
		else if(retString.endsWith("20")) ret = "共享";
		else if(retString.endsWith("21")) ret = "没有影响";
		else if(retString.endsWith("22")) ret = "超时";
		else if(retString.endsWith("23")) ret = "需要重定位";
		else if(retString.endsWith("24")) ret = "离线";
		else if(retString.endsWith("25")) ret = "索引服务器不可用";
		else if(retString.endsWith("26")) ret = "数据服务器不可用";
		else if(retString.endsWith("27")) ret = "用户服务器不可用";
		else if(retString.endsWith("28")) ret = "共享服务器不可用";
		else if(retString.endsWith("29")) ret = "登录服务器不可用";
		else if(retString.endsWith("2a")) ret = "管理服务器不可用";
		else if(retString.endsWith("2b")) ret = "数据库操作异常";
		else if(retString.endsWith("2c")) ret = "序列化异常";
		else if(retString.endsWith("2d")) ret = "已经成功";
		else if(retString.endsWith("2e")) ret = "目标对象未授权";
		else if(retString.endsWith("2f")) ret = "源对象未授权";
		else if(retString.endsWith("30")) ret = "目标对象不允许";
		else if(retString.endsWith("31")) ret = "源对象不允许";
		else if(retString.endsWith("32")) ret = "超出存储空间";
		else if(retString.endsWith("33")) ret = "超出文件数量";
		else if(retString.endsWith("34")) ret = "超出9友数量";
		else if(retString.endsWith("35")) ret = "超出9友组数量";
		else if(retString.endsWith("36")) ret = "其它应用程序错误";
		else if(retString.endsWith("37")) ret = "服务器正在备份";
		else if(retString.endsWith("38")) ret = "服务器正在还原";
		else if(retString.endsWith("39")) ret = "超出9币数量";
		else if(retString.endsWith("3a")) ret = "非法篡改数据库";
		else if(retString.endsWith("3b")) ret = "过期用户";
		else if(retString.endsWith("3c")) ret = "删除缓存";
		else if(retString.endsWith("3d")) ret = "改变缓存目录";
		else if(retString.endsWith("3e")) ret = "需要输入验证码";
		else if(retString.endsWith("3f")) ret = "需要重试";
		else if(retString.endsWith("40")) ret = "系统忙（正在上传中）";
		else if(retString.endsWith("41")) ret = "Email地址已存在";
		else if(retString.endsWith("42")) ret = "客户端版本不支持";
		else if(retString.endsWith("43")) ret = "需要发送通知";
		else if(retString.endsWith("44")) ret = "";
		else if(retString.endsWith("45")) ret = "需要重新分发";
		else if(retString.endsWith("46")) ret = "捕获系统异常";
		else if(retString.endsWith("47")) ret = "捕获系统攻击";
		else if(retString.endsWith("48")) ret = "用户被冻结";
		else if(retString.endsWith("49")) ret = "内存泄漏";
		else if(retString.endsWith("4a")) ret = "文件在回收站中，不支持该操作";
		else if(retString.endsWith("4b")) ret = "本机文件已经被修改";
		else if(retString.endsWith("4c")) ret = "需要升级";
		else if(retString.endsWith("4d")) ret = "您输入的密码不正确！";
		else if(retString.endsWith("4e")) ret = "非法的硬件号，请重新量产";
		else if(retString.endsWith("4f")) ret = "判断产品类型失败";
		else if(retString.endsWith("50")) ret = "已挂失";
		else if(retString.endsWith("51")) ret = "已绑定磁盘登陆";
		else if(retString.endsWith("52")) ret = "需要代理";
		else if(retString.endsWith("53")) ret = "共享名已经存在";
		else if(retString.endsWith("54")) ret = "圈子成员非空，不允许操作！";
		else if(retString.endsWith("55")) ret = "用户是管理员，不允许该操作，请辞去管理员！";
		else if(retString.endsWith("56")) ret = "用户是圈主，不允许该操作！";
		else if(retString.endsWith("57")) ret = "用户账户信息配置文件丢失，请重新输入密码登录！";
		else if(retString.endsWith("58")) ret = "拒绝再次申请加入圈子!";
		else if(retString.endsWith("59")) ret = "不在指定区域段中!";
		else if(retString.endsWith("5a")) ret = "安装磁盘可用空间不足!";
		else if(retString.endsWith("5b")) ret = "删除失败，需要为他人取消分享！";
		else if(retString.endsWith("5c")) ret = "用户已经不是该圈子成员！";
		else if(retString.endsWith("5d")) ret = "传输过程中不能进行重命名！";
		else if(retString.endsWith("5e")) ret = "文件名过长！";
		else if(retString.endsWith("5f")) ret = "帐号被踢下线！";
		else if(retString.endsWith("60")) ret = "该用户不是我的好友！";
		else if(retString.endsWith("63")) ret = "需要提示用户关闭UAC设置";
		else if(retString.endsWith("64")) ret = "文件名已被占用";
		else if(retString.endsWith("65")) ret = "目标文件夹是源文件夹的子文件夹";
		else if(retString.endsWith("66")) ret = "预停用期间文件备份出错";
		else
			ret = "";
		return ret;
	}

	/**
	 * Cached public address shared by all callers; GetNetIp fills it after a successful lookup and
	 * returns it on later calls instead of repeating the request.
	 */
	public static String NetIP="";

	public static String GetNetIp(){//用工具类去获取外网ip
		URL infoUrl = null;
		// The service URL can be overridden through the disk99.ipservice system property; without
		// it the built-in default is used.
		String ipaddr = System.getProperty("disk99.ipservice", "http://www.51cha.com");
		// Once NetIP holds an earlier lookup result, that result is returned with no network call.
		if(NetIP != ""){return NetIP;}
		
		try {
			infoUrl = new URL(ipaddr);
			URLConnection connection = infoUrl.openConnection();
			// The cast expects an HTTP or HTTPS URL; any other scheme throws here, and the catch
			// below turns that into an empty result.
			HttpURLConnection httpConnection = (HttpURLConnection) connection; 
			int responseCode = httpConnection.getResponseCode();
			// Any status other than 200 skips parsing and leaves NetIP unchanged, so the next call
			// tries the request again.
			if (responseCode == HttpURLConnection.HTTP_OK) { 
				InputStream inStream = httpConnection.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(inStream,"utf-8")); 
				StringBuilder strber = new StringBuilder();  
				String line = null;  
				try {
					while ((line = reader.readLine()) != null) {   
						// Line breaks are put back so digits at the end of one line and the start
						// of the next are not read as a single address.
						strber.append(line + "\n");   
					}   
				} finally {
					// Closing in finally releases the stream even when a read fails; the read
					// error still reaches the outer catch.
					inStream.close();   
				}
				NetIP = GetIP(strber.toString());
				return NetIP;
			}
		}catch (Exception ex) {
			// Errors are only logged; the method then returns an empty string, which callers must
			// treat as no address.
			LogShow.v("JavaLog", "Exception=" + ex.toString());
			ex.printStackTrace();
		}
		return "";
	}
	
	
	public static String GetIP(String html) {
		String myExternalIpAddress = "";
	    Pattern pattern = Pattern.compile("(\\d{1,3})[.](\\d{1,3})[.](\\d{1,3})[.](\\d{1,3})", Pattern.CASE_INSENSITIVE);

	    Matcher matcher;
	    matcher = pattern.matcher(html);
	    while (matcher.find()) {
	    	myExternalIpAddress=matcher.group(0);//保留最后一个匹配到的地址
	    }
	    return myExternalIpAddress;
	}

}
