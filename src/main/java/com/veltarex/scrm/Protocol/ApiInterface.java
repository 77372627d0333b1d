/*
 * Query-string suffixes whose no value names the server operation. The models pass one both as the
 * request url and as the key that isSendingMessage uses to drop duplicate in-flight requests.
 */
package com.veltarex.scrm.Protocol;

public class ApiInterface {
	// 登录
	public static final String LOGIN =  "?no=10";
	// 获取广告图片
	public static final String AD = "?no=20";
	// 首页数据
	public static final String HOME = "?no=30";
	// 查询消息
	public static final String MESSAGE = "?no=40";
	// 客户查车
	public static final String CAROWNER = "?no=50";
	// 修改密码
	public static final String PASSWORD = "?no=60";
	// 发送头像
	public static final String AVATAR = "?no=70";
	// 查询新版本
	public static final String VERSION = "?no=80";
	// 根据交易订单号查询Pos交易
	public static final String POS = "?no=90";
	// 查询AIHelper
	public static final String AI_HELPER = "?no=100";

}
