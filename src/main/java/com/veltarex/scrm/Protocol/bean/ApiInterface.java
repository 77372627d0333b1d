/*
 * Path-style endpoint constants that share their class name with the query-based ApiInterface in
 * Protocol. The models shown import the Protocol one.
 */
package com.veltarex.scrm.Protocol.bean;

public class ApiInterface {
	// 登录
	public static final String LOGIN =  "/Login";
	// 广告
	public static final String AD = "/Ad";
	// 首页
	public static final String HOME = "/Home";
	// 查询消息
	public static final String MESSAGE = "/Mseeage";
	// 客户查车
	public static final String CAROWNER = "/CarOwner";
	// 修改密码
	public static final String PASSWORD = "/Password";
	// 发送头像
	public static final String AVATAR = "/Avatar";
	// 查询新版本
	public static final String VERSION = "/Version";
}
