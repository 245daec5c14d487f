package com.fenmebex.ykhealthhouse.utils;

/**
 * 保存url地址
 * 
 */
public class URLAddress {
	// 外网地址
	public static final String BASE_URL = "http://www.health-portal.example:8084/";

	// 登录接口
	public static final String MOBILELOGIN = BASE_URL + "mobileLogin";
	// 注册接口
	public static final String MOBILE_REGISTERUSER = BASE_URL + "mobileRegisterUser";
	// 修改密码接口
	public static final String MOBILEEDITPWD = BASE_URL + "mobileEditPwd";
	// 获取咨询信息
	public static final String MOBILEGETCONSULTATIONLIST = BASE_URL + "mobileGetConsultationList";
}
