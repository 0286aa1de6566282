/*
 * Wraps a native community record. Its finalize runs Object cleanup and then the JavaBaseObject
 * Finalize hook. Every other member is a native getter: two take a list, and the rest return
 * names, text, counts, flags or times.
 */
package com.melvilor.disk99.NativeJNI;

import java.util.ArrayList;

public class NativeCommunityInfo extends JavaBaseObject 
{
	/**
	 * Runs when the collector reclaims this wrapper: super.finalize first, then the inherited
	 * Finalize hook.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		Finalize();
	}	
	/**
	 * Both list methods take a caller-owned ArrayList of strings and return a long; no Java code
	 * here copies or checks the list.
	 */
	public native long GetAdminList( ArrayList< String > listIds);
	public native long GetListScanShareFileItem( ArrayList< String > listIds);
	
	public native String GetDisplayName(); //要显示的名称
	public native String  GetNickName(); // 用户昵称
	public native String  GetCommunityName(); // 小组名称
	public native java.lang.String  GetCity(); // 所在地理位置
	public native java.lang.String  GetCityArea(); // 所在地理位置地区
	public native java.lang.String  GetDescription(); // 小组描述
	public native long GetTotalFile(); // 小组下挂文件数
	public native long GetTotalUser();
	public native long GetTotalUserLimit();
	public native java.lang.String GetHeadImage(); // 头像地址
	public native boolean GetAllowVistorAccess(); // 是否允许游客访问
	public native java.lang.String GetPublicNotice(); // 群公告
	public native long GetRegTime();// 创建群的时间
	public native java.lang.String GetOwner();// 拥有者
	public native java.lang.String GetClassify();// 分类 管理员自定义
	public native java.lang.String GetTag(); // 标签
	
}
